/*
 * Displays one cancellation reason in a row inflated from its own layout. The click listener is
 * attached once at construction and calls onClicked, which takes no argument, so the owner must
 * capture which row was tapped.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.select_appointment_cancellation_reason.ReasonsListItem

class DenoteReasonViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.i_appointment_cancellation_reason_denote, parent, false)
) {

    /**
     * Read only when a click happens, so reassigning it after construction still takes effect.
     */
    var onClicked: () -> Unit = {}

    init {
        itemView.setOnClickListener {
            onClicked()
        }
    }

    fun bind(model: ReasonsListItem.Reason) {
        // Looks up tvTitle on every bind instead of caching the view.
        itemView.findViewById<TextView>(R.id.tvTitle).text = model.title
    }

}
