/*
 * Named arguments map success and data correctly, even though the parameter order here is reversed
 * from BaseResponse's.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.consultations.ConsultationResults

class GetUserOrdersIdResultResponseBody(
    success: Boolean = false,
    data: ConsultationResults? = null
) : BaseResponse<ConsultationResults?>(success = success, data = data)
