/*
 * Binds one calendar event row. It inflates the event item layout, caches its text views and
 * indicator view, and on bind fills in the start time, end time, title and subtitle. It then
 * colors the row by whether the event is active. Active events use the model's own event and
 * status colors. Inactive ones use theme colors from ThemeRepository, with the app's color
 * resources passed as defaults. Clicks on the whole row go to the replaceable onClicked callback.
 */
package ru.velnevan.app.ui.main.calendar.events_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.main.calendar.EventListItem
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat

class EventViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_calendar_event, parent, false)), KoinComponent {

    /**
     * The delegate is resolved lazily through Koin, so the repository is first fetched when bind
     * runs.
     */
    private val themeRepository by inject<ThemeRepository>()

    private val tvStartTime: TextView = itemView.findViewById(R.id.tvStartTime)
    private val tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val tvAppointmentType: TextView = itemView.findViewById(R.id.tvAppointmentType)
    private val vEventIndicator: View = itemView.findViewById(R.id.vEventIndicator)

    /**
     * Defaults to a no-op. The listener set in bind reads this property at click time, so a
     * callback assigned after binding still takes effect.
     */
    var onClicked: (EventListItem.Event) -> Unit = {}

    fun bind(model: EventListItem.Event) {
        itemView.run {
            tvStartTime.text = model.startTime
            tvEndTime.text = model.endTime
            tvTitle.text = model.title
            tvAppointmentType.text = model.subTitle

            if (model.isActive) {
                // Each bind builds a fresh drawable, so a recycled row never keeps the previous
                // event's indicator color. The 2 corner radius is converted from dp to pixels for
                // this context.
                vEventIndicator.background = GradientDrawable().apply {
                    cornerRadius = dp(2, context).toFloat()
                    setColor(model.eventColor)
                }

                tvTitle.setTextColor(themeRepository.findColor(ColorCodes.POLLAR6, context.getColorCompat(R.color.polarr_6)))
                tvAppointmentType.setTextColor(model.statusColor)
            } else {
                vEventIndicator.background = GradientDrawable().apply {
                    cornerRadius = dp(2, context).toFloat()
                    setColor(themeRepository.findColor(ColorCodes.COAL4, context.getColorCompat(R.color.coal_4)))
                }

                tvTitle.setTextColor(themeRepository.findColor(ColorCodes.POLLAR5, context.getColorCompat(R.color.polarr_5)))
                tvAppointmentType.setTextColor(themeRepository.findColor(ColorCodes.POLLAR5, context.getColorCompat(R.color.polarr_5)))
            }

            // The listener is replaced on every bind, so a click reports the model currently shown
            // and not one from an earlier binding.
            setOnClickListener {
                onClicked(model)
            }
        }
    }
}
