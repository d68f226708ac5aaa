/*
 * Wraps an optional AppointmentType list; success defaults to false and data to null when omitted.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.appointment_types.AppointmentType

class GetSpecializationIdResponseBody(
    success: Boolean = false,
    data: List<AppointmentType>? = null
) : BaseResponse<List<AppointmentType>?>(data = data, success = success)
