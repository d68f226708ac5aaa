/*
 * Only the promo code is sent; the check body shares this shape.
 */
package ru.velnevan.app.api.doc.requests

data class PostPromoCodeActivateRequestBody(
    val code: String
)
