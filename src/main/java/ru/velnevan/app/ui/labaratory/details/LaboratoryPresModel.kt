/*
 * Laboratory data ready for display, built by LaboratoryToPresModelMapper.
 */
package ru.velnevan.app.ui.labaratory.details

import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryPresModel(
    val id: Long,
    val iconUrl: String?,
    val title: String,
    val address: String,
    val metroStations: List<MetroPresModel>,
    val workTimeDescription: String
)
