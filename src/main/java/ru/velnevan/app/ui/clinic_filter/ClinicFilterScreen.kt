/*
 * Fragment for the clinic filter screen: it binds the layout's controls, sends every tap to the
 * presenter and redraws all fields from a ClinicFilterPresModel. The presenter holds the filter
 * state. The screen only reports clicks and the nearest switch's checked value, then shows
 * whatever model updateView receives. Each filter row pairs a clickable container with a text view
 * whose hint shows the default and whose text shows the chosen value.
 */
package ru.velnevan.app.ui.clinic_filter

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment

class ClinicFilterScreen : MvpFragment<Presenter>(), View {

    /**
     * Built on first access with this fragment passed as its View, which is how the presenter
     * later calls updateView.
     */
    override val presenter: Presenter by lazy { Presenter(this) }
    override val layout: Int = R.layout.s_clinic_filter

    /**
     * Every view reference is nullable and is set in initView. Each use goes through ?., so a
     * missing id, or a call made before binding, is skipped instead of throwing.
     */
    private var bBack: ImageView? = null
    private var swNearest: SwitchMaterial? = null
    private var bFilterPrice: android.view.View? = null
    private var bFilterDate: android.view.View? = null
    private var bFilterTime: android.view.View? = null
    private var bFilterExperience: android.view.View? = null
    private var bFilterDegree: android.view.View? = null
    private var bFilterCategory: android.view.View? = null
    private var bCancel: TextView? = null
    private var bApply: TextView? = null
    private var tvFilterPrice: TextView? = null
    private var tvFilterDate: TextView? = null
    private var tvFilterTime: TextView? = null
    private var tvFilterExperience: TextView? = null
    private var tvFilterDegree: TextView? = null
    private var tvFilterCategory: TextView? = null

    companion object {
        fun newInstance(): ClinicFilterScreen {
            return ClinicFilterScreen()
        }
    }

    /**
     * Binding has to finish before updateView can show anything, because updateView writes only to
     * these fields.
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        swNearest = view.findViewById(R.id.swNearest)
        bFilterPrice = view.findViewById(R.id.bFilterPrice)
        bFilterDate = view.findViewById(R.id.bFilterDate)
        bFilterTime = view.findViewById(R.id.bFilterTime)
        bFilterExperience = view.findViewById(R.id.bFilterExperience)
        bFilterDegree = view.findViewById(R.id.bFilterDegree)
        bFilterCategory = view.findViewById(R.id.bFilterCategory)
        bCancel = view.findViewById(R.id.bCancel)
        bApply = view.findViewById(R.id.bApply)
        tvFilterPrice = view.findViewById(R.id.tvFilterPrice)
        tvFilterDate = view.findViewById(R.id.tvFilterDate)
        tvFilterTime = view.findViewById(R.id.tvFilterTime)
        tvFilterExperience = view.findViewById(R.id.tvFilterExperience)
        tvFilterDegree = view.findViewById(R.id.tvFilterDegree)
        tvFilterCategory = view.findViewById(R.id.tvFilterCategory)

        bBack?.setOnClickListener { presenter.closeScreen() }

        // A switch has already toggled by the time its click listener runs, so reading isChecked
        // here sends the new state to the presenter.
        swNearest?.setOnClickListener { swNearest?.let { presenter.switchNearest(it.isChecked) } }

        bFilterPrice?.setOnClickListener { presenter.setPriceFilter() }
        bFilterDate?.setOnClickListener { presenter.setDateFilter() }
        bFilterTime?.setOnClickListener { presenter.setTimeFilter() }
        bFilterExperience?.setOnClickListener { presenter.setExperienceFilter() }
        bFilterDegree?.setOnClickListener { presenter.setDegreeFilter() }
        bFilterCategory?.setOnClickListener { presenter.setCategoryFilter() }

        bCancel?.setOnClickListener { presenter.cancelFilter() }
        bApply?.setOnClickListener { presenter.applyFilter() }
    }

    override fun updateView(model: ClinicFilterPresModel) {
        // Setting isChecked from code does not fire the click listener, so a redraw does not send
        // switchNearest back to the presenter.
        swNearest?.isChecked = model.isNearest

        // The hint holds the default and the text holds the selection. When the mapper returns an
        // empty selection, the TextView shows the hint instead.
        tvFilterPrice?.hint = model.defaultPrice
        tvFilterPrice?.text = model.price

        tvFilterDate?.hint = model.defaultAppointmentDate
        tvFilterDate?.text = model.appointmentDate

        tvFilterTime?.hint = model.defaultAppointmentTime
        tvFilterTime?.text = model.appointmentTime

        tvFilterExperience?.hint = model.defaultExperience
        tvFilterExperience?.text = model.experience

        tvFilterDegree?.hint = model.defaultDegree
        tvFilterDegree?.text = model.degree

        tvFilterCategory?.hint = model.defaultCategory
        tvFilterCategory?.text = model.category
    }
}
