/*
 * Declares the operations that turn Joda-Time dates into display strings, with defaults so callers
 * can omit the month form, capitalisation and weekday-length options.
 */
package ru.velnevan.app.models.services.formatter

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

interface DateTimeFormatter {
    fun toHumanReadableDaysOrMonth(date: LocalDate, monthForm: MonthForm = MonthForm.FIRST): String

    fun toHumanReadableDays(date: LocalDate, monthForm: MonthForm = MonthForm.FIRST,
                                isDaysOfTheWeekShort: Boolean = false): String

    fun toHumanReadableDaysMonthYears(date: LocalDate): String

    fun toHumanReadableFormat(date: LocalDate, alwaysFullFormat: Boolean = false, monthForm: MonthForm = MonthForm.FIRST, monthCapitalize: Boolean = false): String

    fun toHumanReadableFormat(date: LocalDateTime): String

    fun toHumanReadableMonth(month: Int): String

    /**
     * Selects which of two translated month-name lists is used; FIRST is the default everywhere.
     */
    enum class MonthForm {
        FIRST,
        SECOND,
    }
}
