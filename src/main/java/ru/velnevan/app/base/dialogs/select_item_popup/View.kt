/*
 * The presenter uses these to store a new list and draw rows.
 */
package ru.velnevan.app.base.dialogs.select_item_popup

import ru.velnevan.app.widgets.select_title.DialogItem

interface View {

	fun setDialogItemList(dialogItems: List<DialogItem>)

	fun mapData(dialogItems: List<DialogItem>)

}
