/*
 * Holds one title row's optional id and text plus flags for the divider and the right arrow.
 */
package ru.velnevan.app.widgets.text_title

import ru.velnevan.app.base.widgets.ItemData

class TitlePresModel(
    val id: Long? = null,
    val title: String? = null,
    val isLast: Boolean = false,
    val showRightArrow: Boolean = false
) :
    ItemData {
    /**
     * Defaults to a no-op; assign it after construction to react to taps on the row.
     */
    var onClick: (model: TitlePresModel) -> Unit = {}
}
