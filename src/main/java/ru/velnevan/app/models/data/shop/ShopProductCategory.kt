package ru.velnevan.app.models.data.shop

/**
 * A shop category; products name it by id in ShopProductShortInfo.categories.
 */
class ShopProductCategory(
    val id: Long,
    val title: String,
    val imageUrl: String?
)
