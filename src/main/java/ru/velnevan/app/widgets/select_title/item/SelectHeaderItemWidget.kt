/*
 * Pairs one DialogItem with the w_item_select_header layout so that a list can show it as a header
 * row.
 */
package ru.velnevan.app.widgets.select_title.item

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.select_title.DialogItem

class SelectHeaderItemWidget(override val itemData: DialogItem) : WidgetItem { override val res = R.layout.w_item_select_header }
