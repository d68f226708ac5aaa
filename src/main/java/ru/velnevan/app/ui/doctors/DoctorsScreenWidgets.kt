/*
 * A doctor list screen with a search field and a filter button, driven by a view model. Each edit
 * of the search text goes to applyFilter. Screen states switch the list between a progress
 * indicator and widget items. Screen events open doctor details, expert details, appeal creation,
 * chat or time selection. Specialization and appointment type ids come from the clinic filter
 * repository and travel with each navigation; views must be bound in initView before the observers
 * that use them are registered.
 */
package ru.velnevan.app.ui.doctors

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.clinic_filter.ClinicFilterScreen
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.doctor_expert.DoctorExpertScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.SearchInputDrView

class DoctorsScreenWidgets : MvvmScreen<ViewModel>(R.layout.s_doctors_widgets) {

    companion object {
        /**
         * A freshly built fragment has no arguments, so a new Bundle is created, and ARG_CLINIC is
         * stored only when arg is non-null. With arg null the bundle stays empty, and clinic later
         * reads false.
         */
        fun newInstance(arg: Boolean? = null): DoctorsScreenWidgets {
            val screen = DoctorsScreenWidgets()
            var bundle = screen.arguments
            if (bundle == null) {
                bundle = Bundle()
                arg?.let { bundle.putBoolean(ARG_CLINIC, it) }
            }
            screen.arguments = bundle
            return screen
        }

        private const val ARG_CLINIC = "ARG_CLINIC"
    }

    private val translationsRepository by inject<TranslationsRepository>()
    private val clinicFilterRepository by inject<ClinicFilterRepository>()
    private val mainScreenContentService by inject<MainScreenContentService>()

    /**
     * Lazy because arguments are only attached after construction; the literal key equals
     * ARG_CLINIC, and an absent key gives false through getBoolean's default.
     */
    private val clinic by lazy { arguments?.getBoolean("ARG_CLINIC") ?: false }

    /**
     * Read once when the screen object is constructed, with 0L standing in for a null id. Changes
     * made to the filter settings later are not seen here.
     */
    private val specializationId = clinicFilterRepository.filterSettings.specializationId ?: 0L
    private val appointmentTypeId = clinicFilterRepository.filterSettings.appointmentTypeId ?: 0L

    // region === ui =====

    private var vgToolbar: LinearLayout? = null
    /**
     * These view fields stay null until initView binds them, so every use goes through safe calls.
     */
    private var bBack: DrImageView? = null
    private var bFilter: RelativeLayout? = null
    private var ivFilter: DrImageView? = null
    private var vFilterNotification: DrView? = null

    private var etSearch: SearchInputDrView? = null
    private var rvScreenContent: ListWidget? = null

    // endregion

    // region === view model =====

    override val viewModel: ViewModel by viewModel { parametersOf(clinic) }

    // endregion

    override fun initView(view: View) {
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        bFilter = view.findViewById(R.id.bFilter)
        ivFilter = view.findViewById(R.id.ivFilter)
        vFilterNotification = view.findViewById(R.id.vFilterNotification)
        etSearch = view.findViewById(R.id.etSearch)
        rvScreenContent = view.findViewById(R.id.rvScreenContent)

        // Back simply pops this screen from the screens manager's stack.
        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // The filter notification dot is driven by the view model, not reset on this click.
        bFilter?.setOnClickListener { showFilter() }

        etSearch?.input?.apply {
            hint = translationsRepository.findTranslationInCache("doctor.search.placeholder")

            addTextChangedListener(object : TextWatcher {
                // Every edit passes the whole current text, not just the change, so the view model
                // refilters from scratch each time.
                override fun afterTextChanged(s: Editable?) = viewModel.applyFilter(s.toString())
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // Enter or the Done action only hides the keyboard. Returning false leaves the event
            // unconsumed, so the input still gets its default editor handling.
            setOnEditorActionListener { _, actionId, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
                    hideSoftwareKeyboard()
                return@setOnEditorActionListener false
            }
        }

        // Text the list widget shows when it has no items, for example when a search matches
        // nothing.
        rvScreenContent?.emptyItemsMessage(translationsRepository.findTranslationInCache("doctor.search.empty"))

        etSearch?.apply {
            // Rounded 10 dp background. The colour is set only when the fragment has a context,
            // otherwise the drawable keeps its default fill.
            background = GradientDrawable().apply {
                cornerRadius = dp(10, this@DoctorsScreenWidgets.context).toFloat()
                this@DoctorsScreenWidgets.context?.let { setColor(ColorUtils.findColor(it, ColorCodes.POLLAR1)) }
            }
        }

        // Loading turns on the list's progress; Content replaces the items and hides the progress,
        // so the two states alternate on each refilter.
        viewModel.let { vm ->
            observe(vm.screenState) { state ->
                when (state) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Content -> refreshDoctors(state.items)
                }
            }
            // One-off events from the view model, each mapped to a navigation method below.
            observe(vm.screenEvent) { event ->
                when (event) {
                    is ScreenEvent.DoctorDetails -> showDoctorDetails(event.doctorId)
                    is ScreenEvent.DoctorExpertDetails -> showDoctorExpertDetails(event.expertId, event.imageUrl)
                    is ScreenEvent.CreateAppeal -> showCreateAppeal()
                    is ScreenEvent.Chat -> showChat()
                    is ScreenEvent.AppointmentTime -> showSelectAppointmentTimeScreen(event.doctorId)
                }
            }
            // Passes the view model's flag straight to the notification dot on the filter button.
            observe(vm.filterNotificationVisibility) { setFilterNotificationVisibility(it) }
        }
    }

    private fun refreshDoctors(items: List<WidgetItem>) {
        rvScreenContent?.setDataHideProgress(items)
    }

    private fun handleScreenStateLoading() {
        rvScreenContent?.setProgressAndItems(true)
    }

    fun setFilterNotificationVisibility(visibility: Boolean) {
        // goneIf hides the dot when its condition holds, so visibility false makes it gone.
        vFilterNotification?.goneIf(!visibility)
    }

    private fun showFilter() = screensManager.showScreen(ClinicFilterScreen.newInstance())

    private fun showDoctorDetails(id: Long) {
        // The ids are logged as strings; with no specialization chosen the second value is "0".
        AnalyticalService.trackEvent(MetricType.SELECT_DOCTOR.value, id.toString(), specializationId.toString())
        // The doctor screen gets the same specialization and appointment type ids captured at
        // construction.
        screensManager.showScreen(DoctorScreen.newInstance(DoctorScreenData(id, specializationId, appointmentTypeId)))
    }

    private fun showDoctorExpertDetails(id: Long, imageUrl: String? = null) {
        screensManager.showScreen(
                DoctorExpertScreen.newInstance(
                        specializationId = clinicFilterRepository.filterSettings.specializationId,
                        expertId = id,
                        imageUrl = imageUrl
                )
        )
    }

    private fun showCreateAppeal() = screensManager.showScreen(CreateAppealScreen())

    private fun showChat() {
        // The chat menu is selected first, then every screen above MainScreen is closed so that
        // menu becomes visible.
        mainScreenContentService.openMenu(MainScreenContentService.Menu.CHAT)
        screensManager.closeUntil(MainScreen::class.java)
    }

    private fun showSelectAppointmentTimeScreen(doctorId: Long) {
        // Logged with the same argument layout as the SELECT_DOCTOR event, but with the
        // time-selection metric.
        AnalyticalService.trackEvent(MetricType.SELECT_TIME.value, doctorId.toString(), specializationId.toString())
        screensManager.showScreen(
            SelectAppointmentTimeScreen.newInstance(
                doctorId,
                specializationId,
                appointmentTypeId
            )
        )
    }
}
