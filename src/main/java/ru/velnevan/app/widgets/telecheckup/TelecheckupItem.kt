/*
 * Pairs one TelechackupPresModel with the layout resource for a single telecheckup step row.
 */
package ru.velnevan.app.widgets.telecheckup

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class TelecheckupItem(
    override val itemData: TelechackupPresModel
) : WidgetItem {
    override val res: Int = R.layout.l_widget_telechackup_item
}
