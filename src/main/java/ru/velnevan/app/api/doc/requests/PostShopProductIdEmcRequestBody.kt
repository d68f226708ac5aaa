package ru.velnevan.app.api.doc.requests

/**
 * The medcards to attach to the bought product; the product id travels in the path.
 */
data class PostShopProductIdEmcRequestBody(
    val emcIdList: List<Long>
)
