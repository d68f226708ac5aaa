/*
 * Binds a Slot to the w_item_slot layout for the widget list.
 */
package ru.velnevan.app.widgets.appointment_time

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class SlotItemWidget(override val itemData: Slot)
    : WidgetItem {

    override val res = R.layout.w_item_slot

}
