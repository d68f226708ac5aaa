/*
 * Describes one dialog menu entry: an action code, its label and text colour, plus a click
 * callback that is a no-op until assigned.
 */
package ru.velnevan.app.widgets.dialog_button

import ru.velnevan.app.base.widgets.ItemData

class MenuItemInfo(
    val action: Int,
    val text: String,
    val textColor: Int
) : ItemData {

    companion object {
        const val DEFAULT_ACTION_NO = 0
        const val DEFAULT_ACTION_YES = 1
    }

    var onClick: (item: MenuItemInfo) -> Unit = {}

}
