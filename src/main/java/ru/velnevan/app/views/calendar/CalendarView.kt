/*
 * Builds a calendar widget: a header with previous and next arrows and a month title, above a
 * scrolling month calendar whose range runs from 12 months before to 12 months after the current
 * month, with weeks starting on Monday. The arrows scroll one month from the first visible month,
 * and the calendar's scroll listener rewrites the title. One shared CustomDayBinder draws every
 * day: tapping a day tells CalendarService, marks the date as selected in the binder and redraws.
 * calendarDaysWithEvents fills the binder's event list the same way. setCalendar must be called
 * separately to size the day cells.
 */
package ru.velnevan.app.views.calendar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth
import ru.velnevan.app.R
import ru.velnevan.app.models.data.months.Months
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.dp

class CalendarView constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet), KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val calendarService: CalendarService by inject()

    private var ivPrevMonth: ImageView? = null
    private var tvCurrentMonth: TextView? = null
    private var ivNextMonth: ImageView? = null
    private var vCalendar: com.kizitonwose.calendarview.CalendarView? = null

    /**
     * Created lazily so the click callback can reach calendarSelectedDay. This one instance keeps
     * the selected date and the event list that later calls change, so it must not be replaced.
     */
    private val customDayBinder by lazy {
        CustomDayBinder().apply {
            onClickCallback = {
                calendarSelectedDay(it.date)
            }
        }
    }

    init {
        inflate(context, R.layout.v_calendar, this)
        ivPrevMonth = findViewById(R.id.ivPrevMonth)
        tvCurrentMonth = findViewById(R.id.tvCurrentMonth)
        ivNextMonth = findViewById(R.id.ivNextMonth)
        vCalendar = findViewById(R.id.calendar)
        // Steps back from the first visible month. For example, January of year Y becomes December
        // of Y−1. If no month is visible yet, the tap does nothing.
        ivPrevMonth?.setOnClickListener {
            val vCalendar = vCalendar ?: return@setOnClickListener
            val firstMonth = vCalendar.findFirstVisibleMonth() ?: return@setOnClickListener
            val previous = YearMonth.of(firstMonth.year, firstMonth.month).minusMonths(1)
            vCalendar.smoothScrollToMonth(previous)
        }
        ivNextMonth?.setOnClickListener {
            val vCalendar = vCalendar ?: return@setOnClickListener
            val firstMonth = vCalendar.findFirstVisibleMonth() ?: return@setOnClickListener
            val next = YearMonth.of(firstMonth.year, firstMonth.month).plusMonths(1)
            vCalendar.smoothScrollToMonth(next)
        }

        vCalendar?.apply {
            dayBinder = customDayBinder
            monthHeaderBinder = CustomMonthBinder()
            // Counting the current month, the calendar covers 25 months in all.
            val firstMonth = YearMonth.now().minusMonths(12)
            val lastMonth = YearMonth.now().plusMonths(12)
            val firstDayOfWeek = DayOfWeek.MONDAY
            setup(firstMonth, lastMonth, firstDayOfWeek)
            // Formats the month as a name and upper-cases only its first character. The empty
            // check stops an empty string from crashing on index 0.
            monthScrollListener = {
                val yearString = dateTimeFormatter.toHumanReadableMonth(it.month)
                // Capitalise the first letter of the month name
                refreshCurrentMonthView(if (yearString.isNotEmpty())
                    yearString[0].toString().uppercase() + yearString.substring(1) else yearString)
            }
            // monthOfYear runs from 1 to 12, so subtracting 1 gives an index from 0 to 11. For
            // example, January reads FULL_VALUES[0].
            refreshCurrentMonthView(Months.FULL_VALUES[LocalDate.now().monthOfYear - 1])
            scrollToMonth(YearMonth.now())
        }
    }

    /**
     * Splits the width into seven columns, one per weekday, and fixes the height at 48dp. For
     * example, a 1080px width gives 154px per day, and integer division drops the remaining 2px.
     */
    fun setCalendar() {
        vCalendar?.apply {
            dayWidth = screenWidth / 7
            dayHeight = 48.dp(context)
        }
    }

    /**
     * On API 30 and later this reads the current window bounds. Older versions read the real
     * metrics of the whole display.
     */
    private val screenWidth: Int
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                context.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds.width()
            } else{
                val displayMetrics = DisplayMetrics()
                display.getRealMetrics(displayMetrics)
                displayMetrics.widthPixels
            }
        }

    /**
     * The binder's list is a val, so its contents are replaced in place. notifyCalendarChanged
     * then rebinds the days so the dots appear.
     */
    fun calendarDaysWithEvents(daysWithEvents: List<DayWithEventPresentModel>) {
        customDayBinder.daysWithEvents.clear()
        customDayBinder.daysWithEvents.addAll(daysWithEvents)
        vCalendar?.notifyCalendarChanged()
    }

    /**
     * The binder's selection must change before notifyCalendarChanged, so the rebind draws the
     * highlight on the new date.
     */
    private fun calendarSelectedDay(date: org.threeten.bp.LocalDate) {
        calendarService.changedCalendarDay(date)
        customDayBinder.changeSelectedDate(date)
        vCalendar?.notifyCalendarChanged()
    }

    private fun refreshCurrentMonthView(month: String) {
        tvCurrentMonth?.text = month
    }
}
