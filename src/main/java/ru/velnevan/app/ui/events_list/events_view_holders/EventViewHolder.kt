/*
 * Renders one event row with its start and end times, title, subtitle and a small rounded colour
 * indicator. Active events use the model's own eventColor and statusColor. Inactive events use
 * theme colours from ThemeRepository, which fall back to resource colours. ThemeRepository is
 * injected lazily through Koin. Each bind sets a click listener that forwards the bound model to
 * onClicked.
 */
package ru.velnevan.app.ui.events_list.events_view_holders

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
import ru.velnevan.app.ui.events_list.EventsListItemPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat

class EventViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_events_event,
        parent,
        false
    )
), KoinComponent {

    //region Properties

    private val themeRepository: ThemeRepository by inject()

    private val tvStartTime: TextView = itemView.findViewById(R.id.tvStartTime)
    private val tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val tvAppointmentType: TextView = itemView.findViewById(R.id.tvAppointmentType)
    private val vEventIndicator: View = itemView.findViewById(R.id.vEventIndicator)

    /**
     * Defaults to a no-op, so clicks do nothing until the adapter assigns a handler. The listener
     * reads this property at click time, so a handler assigned after bind still works.
     */
    var onClicked: (EventsListItemPresModel.Event) -> Unit = {}

    //endregion


    //region Initial Logics

    fun bind(model: EventsListItemPresModel.Event) {
        itemView.apply {
            tvStartTime.text = model.startTime
            tvEndTime.text = model.endTime
            tvTitle.text = model.title
            tvAppointmentType.text = model.subTitle

            // Both branches set the indicator, title and subtitle colours, because a recycled
            // holder would otherwise keep the previous row's colours.
            if (model.isActive) {
                vEventIndicator.background = GradientDrawable().apply {
                    // dp converts 2 dp to whole pixels for this context, and the result is turned
                    // into a float for cornerRadius.
                    cornerRadius = dp(2, context).toFloat()
                    setColor(model.eventColor)
                }
                // findColor returns the theme colour for the code, or defaultColor when the theme
                // lacks it.
                tvTitle.setTextColor(
                    themeRepository.findColor(
                        code = ColorCodes.POLLAR6,
                        defaultColor = context.getColorCompat(R.color.polarr_6)
                    )
                )
                tvAppointmentType.setTextColor(model.statusColor)
            } else {
                vEventIndicator.background = GradientDrawable().apply {
                    cornerRadius = dp(2, context).toFloat()
                    setColor(
                        themeRepository.findColor(
                            code = ColorCodes.COAL4,
                            defaultColor = context.getColorCompat(R.color.coal_4)
                        )
                    )
                }
                tvTitle.setTextColor(
                    themeRepository.findColor(
                        code = ColorCodes.POLLAR5,
                        defaultColor = context.getColorCompat(R.color.polarr_5)
                    )
                )
                tvAppointmentType.setTextColor(
                    themeRepository.findColor(
                        code = ColorCodes.POLLAR5,
                        defaultColor = context.getColorCompat(R.color.polarr_5)
                    )
                )
            }

            // The listener is replaced on every bind so that it captures the current model, and a
            // recycled holder never reports an earlier event.
            setOnClickListener {
                onClicked(model)
            }
        }
    }

    //endregion
}
