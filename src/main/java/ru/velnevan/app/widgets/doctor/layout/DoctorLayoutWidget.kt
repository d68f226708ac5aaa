/*
 * Binds a DoctorsData payload to the l_widget_doctor layout resource as a single list WidgetItem.
 */
package ru.velnevan.app.widgets.doctor.layout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.doctor.DoctorsData

class DoctorLayoutWidget(override val itemData: DoctorsData) : WidgetItem {

    override val res: Int = R.layout.l_widget_doctor

}
