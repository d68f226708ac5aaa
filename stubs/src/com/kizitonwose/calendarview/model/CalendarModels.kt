// Stand-in for kizitonwose CalendarView 1.x (package com.kizitonwose.calendarview, on
// org.threeten.bp), which is published only on JitPack; the 2.x served here is another package
// and API. These are the model classes the app's binders read, written from their calls.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/** Which month a cell's date belongs to, relative to the month whose grid shows it. */
enum class DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}

/** One cell of a month grid. */
data class CalendarDay(val date: LocalDate, val owner: DayOwner)

/**
 * One month page: its weeks, each of seven days starting on the calendar's first day of week,
 * padded with days of the neighbouring months.
 */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {
    val year: Int get() = yearMonth.year

    /** 1 for January to 12 for December. */
    val month: Int get() = yearMonth.monthValue
}
