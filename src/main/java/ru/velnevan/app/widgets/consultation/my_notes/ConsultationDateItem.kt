/*
 * Pairs ConsultationDateData with the l_consultation_date_item layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ConsultationDateItem(
    override val itemData: ConsultationDateData,
) : WidgetItem {
    override val res: Int = R.layout.l_consultation_date_item

}
