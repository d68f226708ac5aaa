/*
 * Shows a whole DialogItemsGroup as a nested list: init inflates w_layout_select_header and finds
 * its ListWidget, then setData wraps each group item in a SelectHeaderItemWidget and hands the
 * result to that list.
 */
package ru.velnevan.app.widgets.select_title.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup
import ru.velnevan.app.widgets.select_title.item.SelectHeaderItemWidget

class SelectHeaderWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Widget {

    private var rvWidget: ListWidget

    init {
        LinearLayout.inflate(context, R.layout.w_layout_select_header, this)
        rvWidget = findViewById<ListWidget>(R.id.rvWidget)
    }

    override fun setData(item: ItemData) {

        // Anything other than a DialogItemsGroup throws ClassCastException here.
        val listItem = item as DialogItemsGroup

        // Keeps the group's order, one wrapper per item; an empty group gives an empty list.
        val list = arrayListOf<WidgetItem>().apply {
            listItem.items.forEach { item ->
                add(SelectHeaderItemWidget(item))
            }
        }

        rvWidget.setDataHideProgress(list)
    }

}
