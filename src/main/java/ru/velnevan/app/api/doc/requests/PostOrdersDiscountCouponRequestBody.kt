package ru.velnevan.app.api.doc.requests

/**
 * Applies a promo code to the basket; same shape as the check body.
 */
data class PostOrdersDiscountCouponRequestBody(
    val code: String
)
