package ru.velnevan.app.api.doc.requests

/**
 * Only the promo code is sent, unlike the shop product check that also names product and card.
 */
data class PostOrdersDiscountCouponCheckRequestBody(
    val code: String
)
