/*
 * Holds one document row's display values and its click callback.
 */
package ru.velnevan.app.widgets.document

import ru.velnevan.app.base.widgets.ItemData

class DocumentPresModel(
    val id: String = "",
    val title: String = "",
    val type: String = "",
    val iconRes: Int = 0,
    val documentUrl: String = "",
    val isLast: Boolean = false,
) : ItemData {
    /**
     * The callback sits outside the constructor, so callers assign it after creation; it does
     * nothing until then.
     */
    var onClick: (DocumentPresModel) -> Unit = {}
}
