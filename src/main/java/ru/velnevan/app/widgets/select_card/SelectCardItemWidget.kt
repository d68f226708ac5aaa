/*
 * Pairs a CardPresModel with the w_item_select_card layout as a list item.
 */
package ru.velnevan.app.widgets.select_card

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class SelectCardItemWidget(
    override val itemData: CardPresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_select_card
}
