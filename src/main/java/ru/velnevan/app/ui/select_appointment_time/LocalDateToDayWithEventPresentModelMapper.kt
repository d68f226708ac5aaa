/*
 * Marks a calendar date as having an event, paired with a single fixed colour parsed from a hex
 * string.
 */
package ru.velnevan.app.ui.select_appointment_time

import org.joda.time.LocalDate
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel
import ru.velnevan.app.utils.parseColor

class LocalDateToDayWithEventPresentModelMapper {

    fun map(from: LocalDate): DayWithEventPresentModel {
        return DayWithEventPresentModel(
            date  = from,
            eventColor = listOf("#32C896".parseColor())
        )
    }

}
