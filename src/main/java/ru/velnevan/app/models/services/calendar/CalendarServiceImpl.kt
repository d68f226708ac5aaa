/*
 * Forwards each date given to changedCalendarDay straight into a PublishSubject, so only
 * subscribers attached beforehand receive it.
 */
package ru.velnevan.app.models.services.calendar

import io.reactivex.subjects.PublishSubject
import org.threeten.bp.LocalDate

class CalendarServiceImpl : CalendarService {
    override var onChangedCalendarDay: PublishSubject<LocalDate> = PublishSubject.create()

    override fun changedCalendarDay(date: LocalDate) {
        onChangedCalendarDay.onNext(date)
    }
}
