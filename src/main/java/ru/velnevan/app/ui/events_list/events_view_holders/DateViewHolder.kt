/*
 * Binds a date header row in the events list. The text turns highlighted when currentDate is set,
 * and the divider is hidden on the row at adapter position 0.
 */
package ru.velnevan.app.ui.events_list.events_view_holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.events_list.EventsListItemPresModel
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.getColorCompat

class DateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_events_date,
        parent,
        false
    )
) {

    //region Properties

    private val tvText: TextView? = itemView.findViewById(R.id.tvText)
    /**
     * Both views are nullable, so the safe calls in bind skip any view the inflated layout does
     * not contain.
     */
    private val vDivider: View? = itemView.findViewById(R.id.vDivider)

    //endregion


    //region Initial Logics

    fun bind(model: EventsListItemPresModel.Date) {
        itemView.apply {
            tvText?.text = model.text
            when {
                model.currentDate -> tvText?.setTextColor(context.getColorCompat(R.color.lead_3))
                else -> tvText?.setTextColor(context.getColorCompat(R.color.polarr_6))
            }
            // The check runs on every bind because recycled holders change position, so only the
            // topmost row loses its divider.
            vDivider?.goneIf(bindingAdapterPosition == 0)
        }
    }

    //endregion
}
