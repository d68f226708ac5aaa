/*
 * Describes one selectable dialog row; the row widgets show its fields and call onClick with it
 * when tapped.
 */
package ru.velnevan.app.widgets.select_title

import androidx.annotation.ColorInt
import ru.velnevan.app.base.widgets.ItemData

class DialogItem(
    val id: Long? = null,
    val code: String? = null,
    val title: String? = null,
    @ColorInt val textColor: Int? = null,
    var select: Boolean = false,
    val isLast: Boolean = false
) : ItemData {
    var onClick: (DialogItem) -> Unit = {}
}
