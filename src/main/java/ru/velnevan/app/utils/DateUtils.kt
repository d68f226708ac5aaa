/*
 * Converts Joda-Time dates and times to and from text, with day.month.year and 24-hour time as the
 * default patterns, and converts a ThreeTen LocalDate into a Joda one. Each helper builds its
 * formatter from the pattern on every call.
 */
package ru.velnevan.app.utils

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat

const val DATE_PATTERN_DATE_ONLY = "dd.MM.yyyy"
const val DATE_PATTERN_TIME = "HH:mm:ss"
/**
 * Date and time joined by one space, so a value formats as 05.03.2021 14:07:09.
 */
const val DATE_PATTERN_DATE_AND_TIME = "$DATE_PATTERN_DATE_ONLY $DATE_PATTERN_TIME"


fun LocalDate.formatTo(pattern: String = DATE_PATTERN_DATE_ONLY) = toString(DateTimeFormat.forPattern(pattern))

fun LocalDateTime.formatTo(pattern: String = DATE_PATTERN_DATE_AND_TIME) = toString(DateTimeFormat.forPattern(pattern))

fun LocalTime.formatTo(pattern: String = DATE_PATTERN_TIME) = toString(DateTimeFormat.forPattern(pattern))

fun DateTime.formatTo(pattern: String = DATE_PATTERN_DATE_AND_TIME) = toString(DateTimeFormat.forPattern(pattern))

/**
 * Throws IllegalArgumentException when the text does not match the pattern, for example
 * "2021-03-05" against dd.MM.yyyy.
 */
fun String.toJodaLocalDate(pattern: String = DATE_PATTERN_DATE_ONLY): LocalDate {
    return LocalDate.parse(this, DateTimeFormat.forPattern(pattern))
}

fun String.toJodaLocalDateTime(pattern: String = DATE_PATTERN_DATE_AND_TIME): LocalDateTime {
    return LocalDateTime.parse(this, DateTimeFormat.forPattern(pattern))
}

fun String.toJodaLocalTime(pattern: String = DATE_PATTERN_TIME): LocalTime {
    return LocalTime.parse(this, DateTimeFormat.forPattern(pattern))
}




/**
 * Rebuilds the date field by field. Both libraries number months 1 to 12, so monthValue passes
 * through unchanged.
 */
fun org.threeten.bp.LocalDate.toJodaLocalDate(): LocalDate =
        LocalDate(year, monthValue, dayOfMonth)


fun beetween() {
    Period()
}
