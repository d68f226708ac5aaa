/*
 * Pairs a HostPresModel with the w_item_host layout as a WidgetItem.
 */
package ru.velnevan.app.widgets.host

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class HostItemWidget(override val itemData: HostPresModel) : WidgetItem {
    override val res = R.layout.w_item_host
}
