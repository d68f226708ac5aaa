/*
 * Binds a DoctorExpertPresModel to the w_item_doctor_expert layout resource as one list
 * WidgetItem.
 */
package ru.velnevan.app.widgets.doctor_expert.item

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.doctor_expert.DoctorExpertPresModel

class DoctorExpertItem(override val itemData: DoctorExpertPresModel) : WidgetItem {

    override val res: Int = R.layout.w_item_doctor_expert

}
