/*
 * Holds the doctor details and time the confirmation popup shows; only the avatar may be null.
 */
package ru.velnevan.app.ui.confirm_appointment_cancel

class DoctorAppointmentPresModel(
    val doctorAvatar: String?,
    val doctorName: String,
    val appointmentTime: String,
)
