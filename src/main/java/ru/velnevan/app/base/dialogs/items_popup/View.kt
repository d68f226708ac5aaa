/*
 * Lets the presenter hand the item groups to the popup for display.
 */
package ru.velnevan.app.base.dialogs.items_popup

import ru.velnevan.app.widgets.select_title.DialogItemsGroup

interface View {
    fun setDialogItems(dialogs: List<DialogItemsGroup>)
}
