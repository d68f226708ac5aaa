/*
 * Defines the calls the Presenter uses to drive SelectAppointmentTimeScreen. Every method is a
 * render or visibility command, and none returns data.
 */
package ru.velnevan.app.ui.select_appointment_time

import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel

interface View {

    fun showContent()

    fun refreshCalendarDaysWithEvents(daysWithEvents: List<DayWithEventPresentModel>)

    fun refreshAvailableSlots(model: SlotsPresModel)

    fun setNoSlotsAvailableViewVisibility(visible: Boolean)

    fun setBookButtonEnabled(enabled: Boolean)

    fun refreshBookButtonText(text: String)

    /**
     * animationEnd defaults to a no-op, so callers can leave it out.
     */
    fun setLoadSlotsLoaderVisibility(visible: Boolean, animationEnd: () -> Unit = {})
    fun setConfirmAppointmentLoaderVisibility(visible: Boolean, animationEnd: () -> Unit = {})

    fun setConsultationLengthViewVisibility(visible: Boolean)
}
