package ru.velnevan.app.ui.main.shop.productcard

import androidx.annotation.ColorInt

/**
 * Texts of the product card, ready to show; built by ShopProductToPresModelMapper. description is
 * HTML.
 */
class ProductPresModel(
    val id: Long,
    val imageUrl: String?,
    val title: String?,
    val description: String?,
    val duration: String,
    val price: String,
    val priceAdditionalInfo: String,
    val oldPrice: String?,
    val buyText: String,
    val badge: Badge?,
    val hasSpecialists: Boolean
) {
    /**
     * backgroundColor is a packed ARGB color, not a resource id.
     */
    class Badge(val text: String, @ColorInt val backgroundColor: Int)
}
