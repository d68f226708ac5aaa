/*
 * Lists the popup's view states: a loader flag, the step after cancelling, or the appointment
 * details.
 */
package ru.velnevan.app.ui.confirm_appointment_cancel

sealed class ScreenState {
    class Loading(val loader: Boolean) : ScreenState()
    object SelectAppointment : ScreenState()
    class Content(val item: DoctorAppointmentPresModel) : ScreenState()
}
