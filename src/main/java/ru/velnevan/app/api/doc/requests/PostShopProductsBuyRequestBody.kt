package ru.velnevan.app.api.doc.requests

/**
 * The buy-info fields plus the medcards the product is bought for; all but the product may be
 * null.
 */
data class PostShopProductsBuyRequestBody(
    val productId: Long,
    val bankCardId: Long?,
    val promoCode: String?,
    val emcIdList: List<Long>?
)
