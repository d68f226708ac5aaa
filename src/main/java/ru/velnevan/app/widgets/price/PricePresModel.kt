/*
 * Holds a price string and a click callback that does nothing until it is assigned.
 */
package ru.velnevan.app.widgets.price

import ru.velnevan.app.base.widgets.ItemData

class PricePresModel(
    val price: String
) : ItemData {
    var onClick: () -> Unit = {}
}
