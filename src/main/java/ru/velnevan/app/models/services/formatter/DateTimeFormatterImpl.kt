/*
 * Builds display strings for Joda-Time dates using month and weekday names read from the
 * translations cache instead of Joda's locale data. Every name list is filled once, when the
 * object is constructed. The repository must therefore be resolvable through Koin, and its cache
 * populated, before this class is created, and later translation changes are not picked up. Each
 * formatter lets Joda render the numeric parts around a '*' placeholder, then swaps in the
 * translated name. Relative labels (today, tomorrow, yesterday) are looked up and compared against
 * LocalDate.now() on each call.
 */
package ru.velnevan.app.models.services.formatter

import java.util.Locale

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class DateTimeFormatterImpl : DateTimeFormatter, KoinComponent {

    /**
     * Resolved lazily by Koin, but the list initialisers below use it during construction, so
     * resolution happens then.
     */
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Index 0 is January; methods read it with monthOfYear - 1, which maps Joda's 1..12 onto
     * 0..11.
     */
    private val months = listOf(
            translationsRepository.findTranslationInCache("calendar.month.form.january"),
            translationsRepository.findTranslationInCache("calendar.month.form.february"),
            translationsRepository.findTranslationInCache("calendar.month.form.march"),
            translationsRepository.findTranslationInCache("calendar.month.form.april"),
            translationsRepository.findTranslationInCache("calendar.month.form.may"),
            translationsRepository.findTranslationInCache("calendar.month.form.june"),
            translationsRepository.findTranslationInCache("calendar.month.form.july"),
            translationsRepository.findTranslationInCache("calendar.month.form.august"),
            translationsRepository.findTranslationInCache("calendar.month.form.september"),
            translationsRepository.findTranslationInCache("calendar.month.form.october"),
            translationsRepository.findTranslationInCache("calendar.month.form.november"),
            translationsRepository.findTranslationInCache("calendar.month.form.december"),
    )

    /**
     * Alternate month names keyed with a .2 suffix, chosen by MonthForm.SECOND, in the same
     * January-first order.
     */
    private val months2 = listOf(
            translationsRepository.findTranslationInCache("calendar.month.form.january.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.february.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.march.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.april.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.may.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.june.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.july.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.august.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.september.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.october.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.november.2"),
            translationsRepository.findTranslationInCache("calendar.month.form.december.2"),
    )

    /**
     * Monday first, matching Joda's dayOfWeek where Monday is 1 and Sunday is 7, so it is read
     * with dayOfWeek - 1.
     */
    private val daysOfWeek = listOf(
            translationsRepository.findTranslationInCache("calendar.monday"),
            translationsRepository.findTranslationInCache("calendar.tuesday"),
            translationsRepository.findTranslationInCache("calendar.wednesday"),
            translationsRepository.findTranslationInCache("calendar.thursday"),
            translationsRepository.findTranslationInCache("calendar.friday"),
            translationsRepository.findTranslationInCache("calendar.saturday"),
            translationsRepository.findTranslationInCache("calendar.sunday"),
    )

    /**
     * Abbreviated weekday names in the same Monday-first order, used when isDaysOfTheWeekShort is
     * true.
     */
    private val shortDaysOfWeek = listOf(
            translationsRepository.findTranslationInCache("calendar.short.monday"),
            translationsRepository.findTranslationInCache("calendar.short.tuesday"),
            translationsRepository.findTranslationInCache("calendar.short.wednesday"),
            translationsRepository.findTranslationInCache("calendar.short.thursday"),
            translationsRepository.findTranslationInCache("calendar.short.friday"),
            translationsRepository.findTranslationInCache("calendar.short.saturday"),
            translationsRepository.findTranslationInCache("calendar.short.sunday"),
    )

    override fun toHumanReadableFormat(
        date: LocalDate,
        alwaysFullFormat: Boolean,
        monthForm: DateTimeFormatter.MonthForm,
        monthCapitalize: Boolean
    ): String {
        // The full format skips relative labels and always includes the year. Otherwise nearby
        // dates become words, and other dates drop the year when it is the current one.
        return if (alwaysFullFormat) {
            var monthName = when (monthForm) {
                DateTimeFormatter.MonthForm.FIRST -> months[date.monthOfYear - 1]
                DateTimeFormatter.MonthForm.SECOND -> months2[date.monthOfYear - 1]
            }

            if (monthCapitalize)
                // Only the first character is uppercased, using Locale.ROOT so the result does not
                // depend on the device locale.
                monthName = monthName.replaceFirstChar { it.uppercase(Locale.ROOT) }

            // The year goes into the pattern as digits and the month as '*', which is replaced
            // after formatting so letters in the translated name are never read as Joda pattern
            // letters; 5 March 2024 becomes '05 ' + months[2] + ' 2024'.
            date.toString("dd * ${date.year}").replace("*", monthName)
        } else {
            // Compared against LocalDate.now() in the default time zone on every call, so the same
            // date can render differently on either side of midnight.
            return if (date == LocalDate.now()) {
                translationsRepository.findTranslationInCache("calendar.today")
                        .replaceFirstChar { it.uppercase(Locale.ROOT) }
            } else if (date == LocalDate.now().plusDays(1)) {
                translationsRepository.findTranslationInCache("calendar.tomorrow")
                        .replaceFirstChar { it.uppercase(Locale.ROOT) }
            } else if (date == LocalDate.now().minusDays(1)) {
                translationsRepository.findTranslationInCache("calendar.yesterday")
                        .replaceFirstChar { it.uppercase(Locale.ROOT) }
            } else {
                // The day is zero-padded; 7 August of the current year gives '07 ' + the chosen
                // August name, and the year is appended only when it differs from the current one.
                StringBuilder().append(date.toString("dd *").replace("*",
                        when (monthForm) {
                            DateTimeFormatter.MonthForm.FIRST -> months[date.monthOfYear - 1]
                            DateTimeFormatter.MonthForm.SECOND -> months2[date.monthOfYear - 1]
                        }.let {
                            if (monthCapitalize)
                                it.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }
                            else it
                        }
                ))
                        .append(if (date.year != LocalDate.now().year) " ${date.year}" else "")
                        .toString()
            }
        }
    }

    /**
     * Always uses the FIRST month form without capitalisation, and every branch, relative labels
     * included, gets ', HH:mm' appended, so today at 09:05 gives the capitalised today label + ',
     * 09:05'.
     */
    override fun toHumanReadableFormat(date: LocalDateTime): String {
        return StringBuilder().append(
                when {
                    date.toLocalDate() == LocalDate.now() -> translationsRepository.findTranslationInCache("calendar.today")
                            .replaceFirstChar { it.uppercase(Locale.ROOT) }
                    date.toLocalDate() == LocalDate.now().plusDays(1) -> translationsRepository.findTranslationInCache("calendar.tomorrow")
                            .replaceFirstChar { it.uppercase(Locale.ROOT) }
                    date.toLocalDate() == LocalDate.now().minusDays(1) -> translationsRepository.findTranslationInCache("calendar.yesterday")
                            .replaceFirstChar { it.uppercase(Locale.ROOT) }
                    else -> date.toString("dd *").replace("*", months[date.monthOfYear - 1]) + if (date.year != LocalDate.now().year) " ${date.year}" else ""
                }
        )
                .append(", ").append(date.toString(DateTimeFormat.forPattern("HH:mm")))
                .toString()
    }

    /**
     * Expects 1..12; any other value indexes outside the list and throws
     * IndexOutOfBoundsException.
     */
    override fun toHumanReadableMonth(month: Int): String {
        return months[month - 1]
    }

    /**
     * Weekday name, comma, unpadded day and month name, with the month always capitalised whatever
     * the form; Monday 3 June gives daysOfWeek[0] + ', 3 ' + the capitalised June name.
     */
    override fun toHumanReadableDays(date: LocalDate, monthForm: DateTimeFormatter.MonthForm, isDaysOfTheWeekShort: Boolean): String {
        return StringBuilder().append(
                if (isDaysOfTheWeekShort) shortDaysOfWeek[date.dayOfWeek - 1] else daysOfWeek[date.dayOfWeek - 1]
        )
                .append(", ")
                .append(date.toString("d *")
                        .replace("*", when (monthForm) {
                            DateTimeFormatter.MonthForm.FIRST -> months[date.monthOfYear - 1]
                            DateTimeFormatter.MonthForm.SECOND -> months2[date.monthOfYear - 1]
                        }.replaceFirstChar { it.uppercase(Locale.ROOT) }
                        )
                )
                .toString()
    }

    /**
     * Unpadded day plus the capitalised month name, with no year or weekday; 3 June gives '3 ' +
     * the capitalised June name.
     */
    override fun toHumanReadableDaysOrMonth(date: LocalDate, monthForm: DateTimeFormatter.MonthForm): String {
        return date.toString("d *")
                .replace("*", when (monthForm) {
                    DateTimeFormatter.MonthForm.FIRST -> months[date.monthOfYear - 1]
                    DateTimeFormatter.MonthForm.SECOND -> months2[date.monthOfYear - 1]
                }.replaceFirstChar { it.uppercase(Locale.ROOT) })
    }

    /**
     * Purely numeric and independent of translations: 5 March 2024 gives '05.03.2024'.
     */
    override fun toHumanReadableDaysMonthYears(date: LocalDate): String {
        return date.toString("dd.MM.yyyy")
    }
}
