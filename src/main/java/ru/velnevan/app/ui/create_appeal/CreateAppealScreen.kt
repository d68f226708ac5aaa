/*
 * Drives the appeal-creation screen: initView binds the views, wires their listeners to the
 * ViewModel, then renders two ViewModel streams. Doctor-name edits go to onDoctorNameChanged, and
 * the approve button passes approveAppeal to hideSoftwareKeyboard as a callback. screenState
 * switches the slot list between loading and content, or opens the confirmation popup. showButton
 * sets whether approve is enabled.
 */
package ru.velnevan.app.ui.create_appeal

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.confirm_create_appeal.ConfirmCreateAppealPopup
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.calendar.CalendarView

class CreateAppealScreen : MvvmScreen<ViewModel>(R.layout.s_create_appeal) {
     /**
      * Koin supplies this ViewModel from createAppealScreenModule in DI.kt.
      */
     override val viewModel: ViewModel by viewModel()
    private val themeRepository: ThemeRepository by inject()

    override fun initView(view: View) {
        with(view) {
            bUp                = findViewById(R.id.bUp                 )
            ivPrevMonth        = findViewById(R.id.ivPrevMonth         )
            tvCurrentMonth     = findViewById(R.id.tvCurrentMonth      )
            ivNextMonth        = findViewById(R.id.ivNextMonth         )
            vCalendar          = findViewById(R.id.vCalendar           )
            // The layout id is rvTimeSlots, but the field is named rvAppealSlots.
            rvAppealSlots      = findViewById(R.id.rvTimeSlots )
            etDoctorName       = findViewById(R.id.etDoctorName        )
            bApprove           = findViewById(R.id.bApprove            )
        }
        // The background is set from the theme repository using the LEAD2 and COAL2 color codes.
        bApprove?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)

        bUp?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        vCalendar?.setCalendar()

        rvAppealSlots?.toGrid(2)

        etDoctorName?.addTextChangedListener(object : TextWatcher {
            // Each edit sends the field's whole current text, not just the changed part.
            override fun afterTextChanged(s: Editable?) { viewModel.onDoctorNameChanged(s.toString()) }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        bApprove?.setOnClickListener {
            hideSoftwareKeyboard() {
                viewModel.approveAppeal()
            }
        }

        // The when covers every ScreenState subclass, so adding a subclass makes this a compile
        // error until it is handled here.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> refreshAppealSlots(items = it.items)
                is ScreenState.Appeal  -> showAppealPopup(it.item)
            }
        }

        // The boolean stream is passed straight through, so the ViewModel alone decides when
        // approving is allowed.
        observe(viewModel.showButton, ::setApproveButtonEnabled)
    }

    private fun handleScreenStateLoading() {
        rvAppealSlots?.setProgressAndItems(progress = true)
    }

    private fun showAppealPopup(item: ConfirmHandling) {
        // The popup is pushed through screensManager as a separate screen built from the
        // ConfirmHandling data.
        screensManager.showScreen(ConfirmCreateAppealPopup.creationAppeal(item))
    }

    private fun refreshAppealSlots(items: List<WidgetItem>) {
        rvAppealSlots?.setDataHideProgress(items)
    }

    private fun setApproveButtonEnabled(isEnabled: Boolean) {
        bApprove?.isEnabled = isEnabled
    }

    /**
     * These fields stay null until initView runs, so the ?. calls do nothing before binding.
     */
    private var bApprove: TextView? = null
    private var bUp: ImageView? = null
    private var ivPrevMonth: ImageView? = null
    private var tvCurrentMonth: TextView? = null
    private var ivNextMonth: ImageView? = null
    private var vCalendar: CalendarView? = null
    private var rvAppealSlots: ListWidget? = null
    private var etDoctorName: EditText? = null
}
