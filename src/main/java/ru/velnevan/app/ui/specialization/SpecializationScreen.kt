/*
 * Shows the specializations available for one reception type, lets the user narrow them with a
 * search field and opens the doctors or clinics screen when one is picked. newInstance stores the
 * reception type id in the arguments bundle. The id is read lazily from there and passed as a Koin
 * parameter when the ViewModel is first created. initView binds the views, forwards each search
 * edit to the ViewModel and observes three LiveData streams: the list state, the navigation event
 * and the text for an empty list.
 */
package ru.velnevan.app.ui.specialization

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.clinic.ClinicsScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView

class SpecializationScreen : MvvmScreen<ViewModel>(R.layout.s_specialization) {

    companion object {
        private const val ARG_RECEPTION_TYPE_ID = "ARG_RECEPTION_TYPE_ID"

        fun newInstance(receptionTypeId: Long) =
            SpecializationScreen().apply {
                // The id is only stored when no arguments bundle exists yet; an existing bundle is
                // reassigned unchanged, without the id.
                val bundle = arguments ?: Bundle().apply {
                    putLong(ARG_RECEPTION_TYPE_ID, receptionTypeId)
                }
                arguments = bundle
            }
    }

    //region UI
    private var vgToolbar: LinearLayout? = null
    private var bBack: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null
    private var etSearch: TranslatedEditTextDrView? = null
    private var rvSpecializations: ListWidget? = null
    //endregion

    override val viewModel: ViewModel by viewModel {
        // Accessing viewModel reads receptionTypeId, so the arguments must already be set by then;
        // requireArguments throws if they are missing.
        parametersOf(receptionTypeId)
    }
    private val receptionTypeId: Long by lazy {
        // getLong returns 0 when the key is absent from the bundle.
        requireArguments().getLong(ARG_RECEPTION_TYPE_ID)
    }

    override fun initView(view: View) {

        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        etSearch = view.findViewById(R.id.etSearch)
        rvSpecializations = view.findViewById(R.id.rvSpecializations)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit; the ViewModel ignores a phrase equal to the previous one,
                // so repeated callbacks cause no extra filtering.
                viewModel.changeSearchPhrase(s.toString())
            }
        })

        // Loading turns on the list progress; Content replaces the list items and hides the
        // progress.
        observe(viewModel.screenState) { screenState ->
            when (screenState) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> refreshSpecializations(screenState.items)
            }
        }

        // Each event opens a new screen on top of this one through screensManager.
        observe(viewModel.screenEvent) { screenEvent ->
            when (screenEvent) {
                is ScreenEvent.Doctors -> showDoctors()
                is ScreenEvent.Clinics -> showClinics()
            }
        }

        observe(viewModel.setSpecializationsNotFoundText) { message ->
            setSpecializationsNotFoundText(message)
        }

    }

    /**
     * Sets the message the list widget shows when it has no items; it is fed from the translated
     * string the ViewModel posts.
     */
    internal fun setSpecializationsNotFoundText(message: String) {
        rvSpecializations?.emptyItemsMessage(message)
    }

    //region private
    private fun refreshSpecializations(items: List<WidgetItem>) {
        rvSpecializations?.setDataHideProgress(items)
    }

    private fun handleScreenStateLoading() {
        rvSpecializations?.setProgressAndItems(true)
    }

    private fun showDoctors() {
        screensManager.showScreen(DoctorsScreenWidgets.newInstance())
    }

    private fun showClinics() {
        screensManager.showScreen(ClinicsScreen.newInstance())
    }
    //endregion
}
