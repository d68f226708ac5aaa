/*
 * Screen for picking an appointment time. It reads the doctor, specialization and appointment type
 * ids, plus optional clinic and telecheckup step ids, from its arguments and builds a Presenter
 * from them. It then only renders what the Presenter pushes through the View methods. User actions
 * (back, slot tap, select-time button) are forwarded straight to the Presenter. Views are looked
 * up once in initView into nullable fields.
 */
package ru.velnevan.app.ui.select_appointment_time

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.calendar.CalendarView
import ru.velnevan.app.widgets.appointment_time.SlotItemWidget

class SelectAppointmentTimeScreen : MvpFragment<Presenter>(), View {

    private var bBack: DrImageView? = null
    private var tvToolbarTitle: TranslatableTextDrView? = null

    private var vgContent: LinearLayout? = null

    private var vCalendar: CalendarView? = null

    private var vgSlotsInfoContainer: FrameLayout? = null

    private var vgSlotsContainer: LinearLayout? = null

    private var tvConsultationLength: TranslatableTextDrView? = null
    private var rvSlots: ListWidget? = null
    private var tvNoSlotsAvailableView: TranslatableTextDrView? = null
    private var pbLoadSlots: LoaderDrView? = null

    private var vgButtonsContainer: RelativeLayout? = null
    private var bSelectTime: TranslatableTextDrView? = null
    private var pbConfirmAppointment: LoaderDrView? = null

    private var vgFullScreenLoader: LoaderDrView? = null

    /**
     * The Presenter is built on first access, so newInstance must have set the arguments before
     * then, or requireArguments throws. Bundle.getLong returns 0 for a missing key, and takeIf {
     * it > 0 } turns that into null. For example, newInstance(1, 2, 3) stores no ARG_CLINIC_ID,
     * getLong yields 0, and the Presenter gets clinicId = null.
     */
    override val presenter: Presenter by lazy {
        Presenter(
            view = this,
            doctorId = requireArguments().getLong(ARG_DOCTOR_ID),
            specializationId = requireArguments().getLong(ARG_SPECIALIZATION_ID),
            appointmentTypeId = requireArguments().getLong(ARG_APPOINTMENT_TYPE_ID),
            clinicId = requireArguments().getLong(ARG_CLINIC_ID).takeIf { it > 0 },
            telecheckupStepId = requireArguments().getLong(ARG_TELECHECKUP_STEP_ID).takeIf { it > 0 }
        )
    }

    override val layout: Int = R.layout.s_select_appointment_time

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        vgContent = view.findViewById(R.id.vgContent)
        vCalendar = view.findViewById(R.id.vCalendar)
        vgSlotsInfoContainer = view.findViewById(R.id.vgSlotsInfoContainer)
        vgSlotsContainer = view.findViewById(R.id.vgSlotsContainer)
        tvConsultationLength = view.findViewById(R.id.tvConsultationLength)
        rvSlots = view.findViewById(R.id.rvSlots)
        tvNoSlotsAvailableView = view.findViewById(R.id.tvNoSlotsAvailableView)
        pbLoadSlots = view.findViewById(R.id.pbLoadSlots)
        vgButtonsContainer = view.findViewById(R.id.vgButtonsContainer)
        bSelectTime = view.findViewById(R.id.bSelectTime)
        pbConfirmAppointment = view.findViewById(R.id.pbConfirmAppointment)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        // Both buttons only forward to the Presenter; nothing here navigates or creates an order.
        bBack?.setOnClickListener {
            presenter.closeScreen()
        }

        vCalendar?.setCalendar()

        rvSlots?.toGrid(4)

        bSelectTime?.setOnClickListener {
            presenter.startCreateOrder()
        }
    }

    override fun applyTheme() {
        bSelectTime?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    /**
     * Replaces the full-screen loader with the content container using the shared gone/show
     * animation.
     */
    override fun showContent(){
        goneAndShowAnimation(
            goneViews = listOf(vgFullScreenLoader),
            visibleViews = listOf(vgContent)
        )
    }

    override fun refreshCalendarDaysWithEvents(daysWithEvents: List<DayWithEventPresentModel>) {
        vCalendar?.calendarDaysWithEvents(daysWithEvents)
    }

    /**
     * Before each slot is wrapped in a SlotItemWidget, it gets an onClick that forwards to
     * presenter.onSlotClicked, so the slot objects passed in are changed. An empty list becomes
     * null through takeIf and an empty list again through orEmpty. setDataHideProgress therefore
     * still runs and hides the progress with no items.
     */
    override fun refreshAvailableSlots(model: SlotsPresModel) {
        tvConsultationLength?.setText(model.slotsLengthText)
        rvSlots?.setDataHideProgress(model.slots?.takeIf { it.isNotEmpty() }?.map {
            it.onClick = {
                presenter.onSlotClicked(it)
            }
            SlotItemWidget(it)
        }.orEmpty())
    }

    /**
     * The message gets the opposite flag from the buttons and slots containers, so the two states
     * exclude each other. With true only the message shows; with false the slots and the button
     * row show.
     */
    override fun setNoSlotsAvailableViewVisibility(visible: Boolean) {
        tvNoSlotsAvailableView?.goneIf(!visible)
        vgButtonsContainer?.goneIf(visible)
        vgSlotsContainer?.goneIf(visible)
    }

    override fun setBookButtonEnabled(enabled: Boolean) {
        bSelectTime?.isEnabled = enabled
    }

    override fun refreshBookButtonText(text: String) {
        bSelectTime?.setText(text)
    }

    /**
     * With visible = true, the slots info and the button row are hidden and pbLoadSlots is shown.
     * With false, only pbLoadSlots is hidden and only vgSlotsInfoContainer is shown; the button
     * row comes back only through setNoSlotsAvailableViewVisibility. animationEnd runs after the
     * 150/150 transition, so the Presenter can chain its next step.
     */
    override fun setLoadSlotsLoaderVisibility(visible: Boolean, animationEnd: () -> Unit) {
        goneAndShowAnimation(
            goneViews = if (visible) listOf(vgSlotsInfoContainer, vgButtonsContainer) else listOf(pbLoadSlots),
            visibleViews = listOf(if (visible) pbLoadSlots else vgSlotsInfoContainer),
            goneDuration = 150,
            visibleDuration = 150,
            onAnimationEndCallback = animationEnd
        )
    }

    /**
     * Swaps the select-time button and the confirm loader in the same place, so the button is out
     * of view while confirmation loads.
     */
    override fun setConfirmAppointmentLoaderVisibility(visible: Boolean, animationEnd: () -> Unit) {
        goneAndShowAnimation(
            goneViews = listOf(if (visible) bSelectTime else pbConfirmAppointment),
            visibleViews = listOf(if (visible) pbConfirmAppointment else bSelectTime),
            goneDuration = 150,
            visibleDuration = 150,
            onAnimationEndCallback = animationEnd
        )
    }

    override fun setConsultationLengthViewVisibility(visible: Boolean) {
        tvConsultationLength?.goneIf(!visible)
    }

    companion object {

        /**
         * These keys are shared by newInstance and the presenter initializer, so both must use the
         * same constants.
         */
        private const val ARG_DOCTOR_ID = "ARG_DOCTOR_ID"
        private const val ARG_SPECIALIZATION_ID = "ARG_SPECIALIZATION_ID"
        private const val ARG_APPOINTMENT_TYPE_ID = "ARG_APPOINTMENT_TYPE_ID"
        private const val ARG_CLINIC_ID = "ARG_CLINIC_ID"
        private const val ARG_TELECHECKUP_STEP_ID = "ARG_TELECHECKUP_STEP_ID"

        /**
         * Optional ids are written only when non-null, which the > 0 check in presenter relies on.
         * A newly constructed fragment has null arguments, so the elvis always builds a fresh
         * Bundle, and the return inside also exits newInstance.
         */
        fun newInstance(doctorId: Long,
                        specializationId: Long,
                        appointmentTypeId: Long,
                        clinicId: Long? = null,
                        telecheckupStepId: Long? = null) : SelectAppointmentTimeScreen {
            SelectAppointmentTimeScreen().also {
                it.arguments = it.arguments ?: Bundle().apply {
                    putLong(ARG_DOCTOR_ID, doctorId)
                    putLong(ARG_SPECIALIZATION_ID, specializationId)
                    putLong(ARG_APPOINTMENT_TYPE_ID, appointmentTypeId)
                    clinicId?.let { putLong(ARG_CLINIC_ID, it) }
                    telecheckupStepId?.let { putLong(ARG_TELECHECKUP_STEP_ID, it) }
                }
                return it
            }
        }
    }
}
