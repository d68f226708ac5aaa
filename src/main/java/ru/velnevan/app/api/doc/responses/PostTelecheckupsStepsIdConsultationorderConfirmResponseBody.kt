/*
 * Response body for confirming a consultation order, whose nullable payload is an OrderInfo.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.order.OrderInfo

class PostTelecheckupsStepsIdConsultationorderConfirmResponseBody : BaseResponse<OrderInfo?>()
