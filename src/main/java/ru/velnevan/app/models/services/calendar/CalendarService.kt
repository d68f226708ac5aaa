/*
 * Defines a channel where a chosen calendar day is pushed in and observed as LocalDate events.
 */
package ru.velnevan.app.models.services.calendar

import io.reactivex.subjects.PublishSubject
import org.threeten.bp.LocalDate

interface CalendarService {
    var onChangedCalendarDay: PublishSubject<LocalDate>
    fun changedCalendarDay(date: LocalDate)
}
