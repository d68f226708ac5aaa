/*
 * Pairs a Joda-Time date with a list of integer event colors for that day.
 */
package ru.velnevan.app.models.services.calendar

import org.joda.time.LocalDate

data class DayWithEventPresentModel(
    val date: LocalDate,
    val eventColor: List<Int>
)
