/*
 * Renders a block of doctors: it inflates its layout once, then on each setData it wraps every
 * doctor entry of a DoctorsData in a DoctorItemWidget and hands the resulting list to the inner
 * ListWidget. The title row's visibility comes from the injected repository's checkDoctorExpert
 * result, which is read again on every bind rather than cached.
 */
package ru.velnevan.app.widgets.doctor.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepository
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.doctor.DoctorsData
import ru.velnevan.app.widgets.doctor.item.DoctorItemWidget

class DoctorWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget, KoinComponent {

    private val doctorsExpertsRepository: DoctorsExpertsRepository by inject()

    init {
        inflate(context, R.layout.w_layout_doctor, this)
    }

    /**
     * These lookups run after the init block has inflated w_layout_doctor, because property
     * initializers and init blocks execute in declaration order; moved above init, they would
     * search an empty layout.
     */
    private val rvWidget: ListWidget = findViewById(R.id.rvWidget)
    private val lvDoctorsTitle: LinearLayout = findViewById(R.id.lvDoctorsTitle)

    override fun setData(item: ItemData) {
        // Any ItemData other than DoctorsData throws ClassCastException here.
        val data = item as DoctorsData
        val list = arrayListOf<WidgetItem>()
        lvDoctorsTitle.goneIf(doctorsExpertsRepository.checkDoctorExpert())
        data.list.forEach {
            list.add(DoctorItemWidget(it))
        }
        rvWidget.setDataHideProgress(list)
    }
}
