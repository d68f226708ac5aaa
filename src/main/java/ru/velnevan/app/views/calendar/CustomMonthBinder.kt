/*
 * Gives month headers a container but binds nothing to it, so headers show only their static
 * layout.
 */
package ru.velnevan.app.views.calendar

import android.view.View
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer

class CustomMonthBinder : MonthHeaderFooterBinder<ViewContainer> {
    override fun create(view: View) = ViewContainer(view)
    override fun bind(container: ViewContainer, month: CalendarMonth) = Unit
}
