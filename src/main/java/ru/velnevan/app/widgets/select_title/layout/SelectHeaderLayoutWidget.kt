package ru.velnevan.app.widgets.select_title.layout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

/**
 * Wraps a whole DialogItemsGroup as a single list entry using w_layout_item_select_header.
 */
class SelectHeaderLayoutWidget(override val itemData: DialogItemsGroup) :
    WidgetItem { override val res = R.layout.w_layout_item_select_header }
