/*
 * Pairs a ThreeTitlePresModel with the w_item_three_title layout resource through WidgetItem.
 */
package ru.velnevan.app.widgets.tree_title

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ThreeTitleItemWidget(override val itemData: ThreeTitlePresModel) : WidgetItem {
    override val res = R.layout.w_item_three_title
}
