/*
 * Response with an AppointmentSlot list; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.slots.AppointmentSlot

class GetDoctorsIdSlotsResponseBody(
    success: Boolean = false,
    data: List<AppointmentSlot>? = null
) : BaseResponse<List<AppointmentSlot>>(data, success)
