/*
 * Carries a single nullable ConsultationDetails; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.consultations.ConsultationDetails

class GetUserOrderIdResponseBody(
    success: Boolean = false,
    data: ConsultationDetails? = null
) : BaseResponse<ConsultationDetails?>(data, success)
