// Stand-in for kizitonwose CalendarView 1.x (package com.kizitonwose.calendarview, on
// org.threeten.bp), which is published only on JitPack; the 2.x served here is another package
// and API. Written from the app's calls (views/calendar): binders, setup, month scrolling, the
// visible-month callback and the day size.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

/**
 * Months side by side, one page each, paged horizontally. Each page is the month header (if a
 * header layout is given) above the weeks; every day cell is inflated from the day layout and
 * filled by [dayBinder]. The layouts come from the XML attributes `cv_dayViewResource` and
 * `cv_monthHeaderResource` (the app must declare both attrs) or from [dayViewResource] and
 * [monthHeaderResource], set before [setup].
 */
open class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var dayViewResource: Int = 0
    var monthHeaderResource: Int = 0

    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    /** Called with the month a scroll settles on, once per change of month. */
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    /** Width of a day cell in px; 0 shares the row equally among the seven days. */
    var dayWidth: Int = 0
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    /** Height of a day cell in px; 0 keeps the height of the day layout. */
    var dayHeight: Int = 0
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    private var months: List<CalendarMonth> = emptyList()
    private var reportedMonth: YearMonth? = null
    private val monthsLayoutManager = LinearLayoutManager(context, HORIZONTAL, false)

    init {
        attrs?.let { set ->
            for (index in 0 until set.attributeCount) {
                when (set.getAttributeName(index)) {
                    ATTR_DAY_VIEW -> dayViewResource = set.getAttributeResourceValue(index, 0)
                    ATTR_MONTH_HEADER -> monthHeaderResource = set.getAttributeResourceValue(index, 0)
                }
            }
        }
        layoutManager = monthsLayoutManager
        itemAnimator = null
        adapter = MonthAdapter()
        PagerSnapHelper().attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) reportVisibleMonth()
            }

            // Also called with 0, 0 when a layout changes the visible items (e.g. scrollToMonth).
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) reportVisibleMonth()
            }
        })
    }

    /** Shows the months from [startMonth] to [endMonth], weeks starting on [firstDayOfWeek]. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        months = generateSequence(startMonth) { it.plusMonths(1) }
            .takeWhile { it <= endMonth }
            .map { buildMonth(it, firstDayOfWeek) }
            .toList()
        reportedMonth = null
        adapter?.notifyDataSetChanged()
    }

    fun scrollToMonth(month: YearMonth) {
        indexOf(month)?.let { monthsLayoutManager.scrollToPositionWithOffset(it, 0) }
    }

    fun smoothScrollToMonth(month: YearMonth) {
        indexOf(month)?.let(::smoothScrollToPosition)
    }

    fun findFirstVisibleMonth(): CalendarMonth? =
        months.getOrNull(monthsLayoutManager.findFirstVisibleItemPosition())

    /** Binds every month again, e.g. after the binders' data changed. */
    fun notifyCalendarChanged() {
        adapter?.notifyItemRangeChanged(0, months.size)
    }

    private fun indexOf(month: YearMonth): Int? =
        months.indexOfFirst { it.yearMonth == month }.takeIf { it >= 0 }

    private fun reportVisibleMonth() {
        val month = findFirstVisibleMonth() ?: return
        if (month.yearMonth != reportedMonth) {
            reportedMonth = month.yearMonth
            monthScrollListener?.invoke(month)
        }
    }

    private fun buildMonth(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val first = yearMonth.atDay(1)
        val last = yearMonth.atEndOfMonth()
        val leadingDays = (first.dayOfWeek.value - firstDayOfWeek.value + DAYS_IN_WEEK) % DAYS_IN_WEEK
        val weeks = (leadingDays + yearMonth.lengthOfMonth() + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK
        val gridStart = first.minusDays(leadingDays.toLong())
        val weekDays = List(weeks) { week ->
            List(DAYS_IN_WEEK) { dayOfWeek ->
                val date = gridStart.plusDays((week * DAYS_IN_WEEK + dayOfWeek).toLong())
                val owner = when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    date.isAfter(last) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                CalendarDay(date, owner)
            }
        }
        return CalendarMonth(yearMonth, weekDays)
    }

    private fun inflateLayout(layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(layout, parent, false)

    /**
     * An inflated day or header view and the container its binder made for it; the container is
     * made again when another binder is set.
     */
    private class Cell(val view: View) {
        private var binder: Any? = null
        private var container: ViewContainer? = null

        fun containerFor(binder: Any, create: (View) -> ViewContainer): ViewContainer =
            container?.takeIf { this.binder === binder }
                ?: create(view).also {
                    this.binder = binder
                    container = it
                }
    }

    private inner class WeekRow(parent: LinearLayout) {
        private val row = LinearLayout(context).also {
            parent.addView(
                it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        private val cells: List<Cell> = run {
            check(dayViewResource != 0) { "CalendarView needs a day layout (cv_dayViewResource)" }
            List(DAYS_IN_WEEK) { Cell(inflateLayout(dayViewResource, row)).also { row.addView(it.view) } }
        }

        @Suppress("UNCHECKED_CAST")
        fun bind(week: List<CalendarDay>?) {
            row.visibility = if (week == null) View.GONE else View.VISIBLE
            val binder = dayBinder as DayBinder<ViewContainer>?
            week?.forEachIndexed { index, day ->
                val cell = cells[index]
                cell.view.layoutParams = (cell.view.layoutParams as LinearLayout.LayoutParams).apply {
                    if (dayWidth > 0) {
                        width = dayWidth
                        weight = 0f
                    } else {
                        width = 0
                        weight = 1f
                    }
                    if (dayHeight > 0) height = dayHeight
                }
                if (binder != null) binder.bind(cell.containerFor(binder, binder::create), day)
            }
        }
    }

    private inner class MonthHolder(private val page: LinearLayout) : ViewHolder(page) {
        private val header = monthHeaderResource.takeIf { it != 0 }
            ?.let { Cell(inflateLayout(it, page)).also { cell -> page.addView(cell.view) } }
        private val weeks = mutableListOf<WeekRow>()

        @Suppress("UNCHECKED_CAST")
        fun bind(month: CalendarMonth) {
            val headerBinder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
            if (header != null && headerBinder != null) {
                headerBinder.bind(header.containerFor(headerBinder, headerBinder::create), month)
            }
            while (weeks.size < month.weekDays.size) weeks += WeekRow(page)
            weeks.forEachIndexed { index, week -> week.bind(month.weekDays.getOrNull(index)) }
        }
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount(): Int = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder =
            MonthHolder(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

        override fun onBindViewHolder(holder: MonthHolder, position: Int) = holder.bind(months[position])
    }

    private companion object {
        const val DAYS_IN_WEEK = 7
        const val ATTR_DAY_VIEW = "cv_dayViewResource"
        const val ATTR_MONTH_HEADER = "cv_monthHeaderResource"
    }
}
