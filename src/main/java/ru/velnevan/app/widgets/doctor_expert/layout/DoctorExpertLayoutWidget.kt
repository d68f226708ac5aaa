/*
 * Pairs a DoctorsExpertData with the w_layout_item_doctor_expert layout resource, exposed through
 * the WidgetItem properties itemData and res.
 */
package ru.velnevan.app.widgets.doctor_expert.layout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.doctor_expert.DoctorsExpertData

class DoctorExpertLayoutWidget(
    override val itemData: DoctorsExpertData,
) : WidgetItem {
    override val res: Int = R.layout.w_layout_item_doctor_expert
}
