/*
 * Draws each day cell: the day number, a filled oval when the date is selected, an outline when it
 * is today, and nothing when the day belongs to another month. It also adds one small coloured dot
 * for each event colour of that date. The selected date and the event list are state kept here and
 * read on every bind, so the owner changes them and then asks the calendar to rebind. A tap on a
 * cell is passed to onClickCallback.
 */
package ru.velnevan.app.views.calendar

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.LocalDate
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.toJodaLocalDate

class CustomDayBinder : DayBinder<ViewContainer> {

    /**
     * Does nothing until the owner assigns a handler.
     */
    var onClickCallback: (CalendarDay) -> Unit = { }

    /**
     * Starts at today, so today shows as selected until another date is tapped.
     */
    private var mSelectedDate = LocalDate.now()
    fun changeSelectedDate(selectedDate: LocalDate) {
        mSelectedDate = selectedDate
    }

    /**
     * Each bind looks up the entry whose date equals the cell's date converted to Joda LocalDate,
     * and the first match is used.
     */
    val daysWithEvents = mutableListOf<DayWithEventPresentModel>()

    override fun create(view: View) = ViewContainer(view)

    @SuppressLint("ClickableViewAccessibility")
    override fun bind(container: ViewContainer, day: CalendarDay) {
        val textView = container.view.findViewById<TextView>(R.id.tvDay)
        val vDayContainer = container.view.findViewById<View>(R.id.vDayContainer)
        val vgEventsIndicatorsContainer =
            container.view.findViewById<ViewGroup>(R.id.vgEventsIndicatorsContainer)
        textView.text = day.date.dayOfMonth.toString()
        // Selection is checked before today, so a selected today shows the filled oval and not the
        // outline.
        if (day.date == mSelectedDate) {
            textView.setTextColor(
                container.view.context.getColorCompat(android.R.color.white)
            )
            textView.background = ColorUtils.drawableOvalView(textView, ColorCodes.LEAD2)
        } else {
            if (day.date == LocalDate.now()) {
                textView.setTextColor(ColorUtils.findColor(container.view.context, ColorCodes.COAL6))
                textView.setBackgroundResource(R.drawable.oval_stroke_2_coal6)
                textView.background =
                    ColorUtils.drawableOvalStrokeView(textView, 2, ColorCodes.COAL6)
            } else {
                textView.setTextColor(ColorUtils.findColor(container.view.context, ColorCodes.COAL6))
                textView.background = null
            }
        }
        // Days from the previous or next month are hidden, and their number is made transparent as
        // well.
        vDayContainer.invisibleIf(day.owner != DayOwner.THIS_MONTH)
        if (day.owner != DayOwner.THIS_MONTH) {
            textView.alpha = 0f
        } else {
            textView.alpha = 1f
        }

        val dayWithEvents = daysWithEvents.find { it.date == day.date.toJodaLocalDate() }
        if (dayWithEvents != null) {
            vgEventsIndicatorsContainer.visible()
            // Cells are reused, so old dots are removed first. Otherwise they would pile up from a
            // day bound earlier.
            vgEventsIndicatorsContainer.removeAllViews()
            dayWithEvents.eventColor.forEach { eventColor ->

                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(eventColor)

                val view = View(container.view.context)
                    .apply {
                        // Each dot is 6dp square with a 3dp corner radius, half its size, which
                        // makes it a circle. With 2dp margins on both sides, each dot takes 10dp
                        // of width.
                        val params = ViewGroup.MarginLayoutParams(
                            6.dp(container.view.context), 6.dp(container.view.context)
                        ).apply {
                            marginStart = 2.dp(container.view.context)
                            marginEnd = 2.dp(container.view.context)
                        }
                        layoutParams = params
                        gradientDrawable.cornerRadius = 3.dp(container.view.context).toFloat()
                        background = gradientDrawable
                    }

                vgEventsIndicatorsContainer.addView(view)
            }
        } else {
            // Days without events collapse the indicator row completely.
            vgEventsIndicatorsContainer.gone()
        }

        // The listener is set again on every bind so that it holds this cell's current day.
        container.view.setOnClickListener {
            onClickCallback(day)
        }
    }
}
