/*
 * Pairs a MetroPresModel with the R.layout.w_metro_item layout resource that displays it.
 */
package ru.velnevan.app.widgets.metro

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class MetroItemWidget(override val itemData: MetroPresModel) : WidgetItem {
    override val res: Int = R.layout.w_metro_item
}
