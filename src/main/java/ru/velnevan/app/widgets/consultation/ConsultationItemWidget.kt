/*
 * Pairs a ConsultationPresModel with the w_item_consultation layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.consultation

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ConsultationItemWidget(
    override val itemData: ConsultationPresModel
) : WidgetItem {
    override val res = R.layout.w_item_consultation
}
