/*
 * Turns a note's date into display text through the injected DateTimeFormatter, choosing which
 * formatter call to use by how near the date is to today.
 */
package ru.velnevan.app.ui.main.my_notes

import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class DatePresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()

    fun mapDate(from: LocalDate): String {
        val yesterday = LocalDate.now().minusDays(1)
        // Dates from yesterday through tomorrow, inclusive, go to toHumanReadableFormat. With
        // today the 10th, the 9th, 10th and 11th take that branch, while the 8th or 12th go to
        // toHumanReadableDays.
        return if (from > LocalDate.now().plusDays(1) || from < yesterday) {
            dateTimeFormatter.toHumanReadableDays(
                date = from,
                monthForm = DateTimeFormatter.MonthForm.SECOND
            )
        } else {
            dateTimeFormatter.toHumanReadableFormat(
                date = from,
                alwaysFullFormat = false,
                monthForm = DateTimeFormatter.MonthForm.SECOND
            )
        }
    }
}
