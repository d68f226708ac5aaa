// Stand-in for kizitonwose CalendarView 1.x (package com.kizitonwose.calendarview, on
// org.threeten.bp), which is published only on JitPack; the 2.x served here is another package
// and API. These are the binder types the app implements, written from its implementations.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth

/** Holds one inflated day or header view; subclasses may keep its child views. */
open class ViewContainer(val view: View)

/** Makes a container for each inflated day view, then fills it for each day shown there. */
interface DayBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, day: CalendarDay)
}

/** Makes a container for each inflated month header view, then fills it for each month. */
interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
