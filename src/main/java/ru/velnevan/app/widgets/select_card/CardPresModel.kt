/*
 * Display state for one selectable card. The check and enable flags and the click callback can be
 * changed after construction.
 */
package ru.velnevan.app.widgets.select_card

import ru.velnevan.app.base.widgets.ItemData

class CardPresModel(
    val id: Long? = null,
    val title: String? = null,
    val subTitle: String? = null,
    val description: String? = null,
    val hasNestedItems: Boolean = false,
    var checked: Boolean = false,
    var enabled: Boolean = false,
    val isLast: Boolean = false
) : ItemData {
    /**
     * Defaults to a no-op. SelectCardWidget calls it with this same model, and only while enabled
     * is true.
     */
    var onClick: (CardPresModel) -> Unit = {}
}
