/*
 * Turns a Laboratory into a LaboratoryPresModel. Each null text field becomes an empty string and
 * a null metro list becomes an empty list. A station without a color gets a fixed default hex
 * value before parseColor.
 */
package ru.velnevan.app.ui.labaratory.details

import ru.velnevan.app.models.data.labaratory.Laboratory
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryToPresModelMapper {

    fun map(from: Laboratory) = LaboratoryPresModel(
        id = from.id,
        title = from.name,
        iconUrl = from.icon ?: "",
        address = from.address ?: "",
        metroStations = (from.metro ?: listOf()).map {
            MetroPresModel(
                it.name ?: "",
                parseColor(it.color ?: "#3C3C3C"),
                it.wayTime ?: ""
            )
        },
        workTimeDescription = from.workingTime ?: ""
    )
}
