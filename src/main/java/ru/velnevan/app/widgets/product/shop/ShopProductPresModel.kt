/*
 * Holds the display data for one shop product: a numeric priceData next to the price text, an
 * optional image, old price and badge, and mutable click callbacks.
 */
package ru.velnevan.app.widgets.product.shop

import androidx.annotation.ColorInt
import ru.velnevan.app.base.widgets.ItemData

class ShopProductPresModel(
    val id: Long,
    val imageUrl: String?,
    val title: String,
    val shortDescription: String,
    val price: String,
    val oldPrice: String?,
    val badge: Badge?,
    val priceData: Float,
) : ItemData {
    /**
     * Both callbacks default to doing nothing until a caller assigns them.
     */
    var onClick: (ShopProductPresModel) -> Unit = {}
    var onClickBuy: (ShopProductPresModel) -> Unit = {}

    class Badge(val text: String, @ColorInt val backgroundColor: Int)
}
