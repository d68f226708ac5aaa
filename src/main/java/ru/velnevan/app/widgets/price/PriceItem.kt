/*
 * Pairs a PricePresModel with the R.layout.w_item_price layout resource that displays it.
 */
package ru.velnevan.app.widgets.price

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class PriceItem(override val itemData: PricePresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_price
}
