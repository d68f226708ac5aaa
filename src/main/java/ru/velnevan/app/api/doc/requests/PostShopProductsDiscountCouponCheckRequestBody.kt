package ru.velnevan.app.api.doc.requests

/**
 * Checks a promo code for one product, paid with the given card, for the given medcards.
 */
data class PostShopProductsDiscountCouponCheckRequestBody(
    val productId: Long,
    val bankCardId: Long,
    val code: String,
    val emcIdList: List<Long>
)
