/*
 * BaseResponse over a DoctorAppointmentInfo list, forwarding data then success, which reverses the
 * declared parameter order.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo

class PostDoctorsIdReceptionTypesResponseBody(
	success: Boolean = false,
	data: List<DoctorAppointmentInfo>? = null
) : BaseResponse<List<DoctorAppointmentInfo>>(data, success)
