/*
 * Wraps a ShopProductPresModel as a list item whose layout resource is R.layout.w_item_product.
 */
package ru.velnevan.app.widgets.product.shop

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ProductItemWidget(override val itemData: ShopProductPresModel) : WidgetItem {
    override val res: Int
        get() = R.layout.w_item_product
}
