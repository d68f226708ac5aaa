/*
 * Holds an order option's id, title, price text and last-row flag. It also holds a click callback
 * that does nothing until it is assigned.
 */
package ru.velnevan.app.widgets.order_type

import ru.velnevan.app.base.widgets.ItemData

class OrderType(
    val id: Long,
    val title: String,
    val price: String,
    val isLast: Boolean = false
) : ItemData {

    var onClick: (OrderType) -> Unit = {}
}
