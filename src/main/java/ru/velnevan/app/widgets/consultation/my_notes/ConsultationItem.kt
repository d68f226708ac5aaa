/*
 * Pairs this package's consultation model with the l_widget_consultation_item layout resource as a
 * WidgetItem.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ConsultationItem(
    override val itemData: ConsultationPresModel,
) : WidgetItem {
    override val res: Int = R.layout.l_widget_consultation_item
}
