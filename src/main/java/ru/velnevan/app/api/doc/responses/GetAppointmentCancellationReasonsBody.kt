/*
 * Carries a list of AppointmentCancellationReason; parameters declared success-first are swapped
 * into BaseResponse's data-first order.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.appointment_cancellation_reasons.AppointmentCancellationReason

class GetAppointmentCancellationReasonsBody(success: Boolean=false, data: List<AppointmentCancellationReason>?=null) :
    BaseResponse<List<AppointmentCancellationReason>>(data, success)
