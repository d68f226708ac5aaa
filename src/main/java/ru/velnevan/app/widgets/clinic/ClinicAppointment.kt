/*
 * Holds the display strings for one clinic appointment offer and its metro stations, plus a click
 * handler that receives clinicId and does nothing until assigned.
 */
package ru.velnevan.app.widgets.clinic

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.widgets.metro.MetroPresModel

class ClinicAppointment(
    val clinicId: Long,
    val clinicRating: String,
    val clinicIcon: String?,
    val clinicTitle: String,
    val clinicAddress: String,
    val metroStations: List<MetroPresModel>,
    val price: String,
    val time: String
) : ItemData {

    var onClick: (Long) -> Unit = {}
}
