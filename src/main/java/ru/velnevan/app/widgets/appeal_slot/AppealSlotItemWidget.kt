/*
 * Wraps an AppealSlotPresModel as a WidgetItem using the w_item_appeal_slot layout.
 */
package ru.velnevan.app.widgets.appeal_slot

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class AppealSlotItemWidget(
        override val itemData: AppealSlotPresModel
) : WidgetItem {
    override val res = R.layout.w_item_appeal_slot
}
