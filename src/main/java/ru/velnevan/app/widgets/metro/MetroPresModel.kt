/*
 * Holds the name, tint color and walk-time text for MetroWidget; each may be null.
 */
package ru.velnevan.app.widgets.metro

import ru.velnevan.app.base.widgets.ItemData

class MetroPresModel(
    val name: String? = null,
    val color: Int? = null,
    val wayTime: String? = null
) : ItemData
