/*
 * Pairs a clinic appointment with the w_item_clinic layout resource that displays it.
 */
package ru.velnevan.app.widgets.clinic

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ClinicItemWidget(
    override val itemData: ClinicAppointment
) : WidgetItem {

    override val res: Int = R.layout.w_item_clinic
}
