package ru.velnevan.app.ui.doctor

import java.io.Serializable

/**
 * What the doctor screen opens with; it travels in the screen's arguments, so it is Serializable.
 * appointmentTypeId and clinicId narrow the appointment options; a telecheckupStepId makes them
 * come from that telecheckup step. showSignUp false hides the sign-up buttons.
 */
data class DoctorScreenData(
    val doctorId: Long,
    val specializationId: Long,
    val appointmentTypeId: Long? = null,
    val telecheckupStepId: Long? = null,
    val clinicId: Long? = null,
    val showSignUp: Boolean = true
) : Serializable
