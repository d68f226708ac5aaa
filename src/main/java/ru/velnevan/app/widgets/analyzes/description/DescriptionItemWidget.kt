package ru.velnevan.app.widgets.analyzes.description

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class DescriptionItemWidget(
    private val itemData: DescriptionPresModel
) : WidgetItem {
    /**
     * The layout id returned by getRes; the same value on every call.
     */
    private val res = R.layout.w_item_description

    override fun getItemData() = itemData

    override fun getRes() = res
}
