/*
 * Carries a single nullable OrderInfoAppeal; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.creation_appeal.OrderInfoAppeal

class PostAssistantConfirmationRequestDoctorResponseBody(
    success: Boolean = false,
    data: OrderInfoAppeal? = null
) : BaseResponse<OrderInfoAppeal?>(data, success)
