/*
 * Pairs a TitlePresModel with the w_item_title layout resource through WidgetItem.
 */
package ru.velnevan.app.widgets.text_title

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class TitleItemWidget(override val itemData: TitlePresModel) : WidgetItem {
    override val res = R.layout.w_item_title
}
