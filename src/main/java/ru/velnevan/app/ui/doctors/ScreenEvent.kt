/*
 * Navigation events the doctors screen emits. Chat and appeal carry no data; the others carry the
 * target doctor's or expert's id.
 */
package ru.velnevan.app.ui.doctors

sealed class ScreenEvent {
    object Chat : ScreenEvent()
    object CreateAppeal : ScreenEvent()
    class DoctorDetails(val doctorId: Long) : ScreenEvent()
    class AppointmentTime(val doctorId: Long) : ScreenEvent()
    class DoctorExpertDetails(val expertId: Long, val imageUrl: String? = null) : ScreenEvent()
}
