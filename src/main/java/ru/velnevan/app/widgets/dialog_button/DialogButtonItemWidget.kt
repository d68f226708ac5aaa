/*
 * Ties a MenuItemInfo to the layout resource that renders it as a dialog button item.
 */
package ru.velnevan.app.widgets.dialog_button

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class DialogButtonItemWidget(
    override val itemData: MenuItemInfo
) : WidgetItem {

    override val res: Int = R.layout.w_item_dialog_button

}
