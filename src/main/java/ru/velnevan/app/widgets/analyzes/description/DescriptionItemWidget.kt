package ru.velnevan.app.widgets.analyzes.description

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class DescriptionItemWidget(
    override val itemData: DescriptionPresModel
) : WidgetItem {
    /**
     * The layout id; the same value on every call.
     */
    override val res = R.layout.w_item_description
}
