/*
 * Pairs one DoctorPresModel with the l_widget_doctor_item layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.doctor.item

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.doctor.DoctorPresModel

class DoctorItemWidget(override val itemData: DoctorPresModel) : WidgetItem {

    override val res: Int = R.layout.l_widget_doctor_item
}
