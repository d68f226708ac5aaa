/*
 * Envelope for one OrderInfo payload; its empty constructor passes neither data nor success to
 * BaseResponse.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.order.OrderInfo

class GetOrdersConfirmInfoResponseBody(): BaseResponse<OrderInfo>()
