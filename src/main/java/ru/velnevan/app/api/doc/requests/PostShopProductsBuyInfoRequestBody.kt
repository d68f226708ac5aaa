package ru.velnevan.app.api.doc.requests

/**
 * Card and promo code may be null; Gson then leaves their keys out.
 */
data class PostShopProductsBuyInfoRequestBody(
    val productId: Long,
    val bankCardId: Long?,
    val promoCode: String?
)
