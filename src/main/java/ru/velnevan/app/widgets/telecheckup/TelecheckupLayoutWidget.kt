/*
 * Pairs any ItemData with the telecheckup container layout; unlike TelecheckupItem, it does not
 * narrow the data type.
 */
package ru.velnevan.app.widgets.telecheckup

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.WidgetItem

class TelecheckupLayoutWidget(
    override val itemData: ItemData
) : WidgetItem {
    override val res: Int = R.layout.l_widget_telechackup
}
