package ru.velnevan.app.api.doc.requests

/**
 * Only the id of the order to cancel is sent.
 */
data class PostOrdersCancelRequestBody(
    val orderId: Long
)
