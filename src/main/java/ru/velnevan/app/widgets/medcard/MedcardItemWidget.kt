/*
 * Pairs a MedcardPresModel with the w_item_medcard layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.medcard

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class MedcardItemWidget(override val itemData: MedcardPresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_medcard
}
