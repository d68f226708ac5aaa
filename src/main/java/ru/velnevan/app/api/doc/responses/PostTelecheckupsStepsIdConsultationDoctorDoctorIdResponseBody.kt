/*
 * BaseResponse over a DoctorAppointmentInfo list, the same shape as the doctors reception types
 * response.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo

class PostTelecheckupsStepsIdConsultationDoctorDoctorIdResponseBody(
	success: Boolean = false,
	data: List<DoctorAppointmentInfo>? = null
) : BaseResponse<List<DoctorAppointmentInfo>>(data, success)
