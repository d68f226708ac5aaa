/*
 * Turns a Timezone into a title row model that holds its id, its name and whether it is the last
 * row.
 */
package ru.velnevan.app.ui.select_timezone_region

import ru.velnevan.app.models.data.timezone_region.Timezone
import ru.velnevan.app.widgets.text_title.TitlePresModel

class TimezoneToTimezoneItemPresModelMapper {

    fun map(from: Timezone, isLast: Boolean = false): TitlePresModel {
        return TitlePresModel(from.id, from.name, isLast)
    }
}
