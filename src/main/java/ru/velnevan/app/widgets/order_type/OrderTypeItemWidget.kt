/*
 * Pairs an OrderType with the R.layout.w_item_order_type layout resource that displays it.
 */
package ru.velnevan.app.widgets.order_type

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class OrderTypeItemWidget(override val itemData: OrderType) : WidgetItem {
    override val res: Int = R.layout.w_item_order_type
}
