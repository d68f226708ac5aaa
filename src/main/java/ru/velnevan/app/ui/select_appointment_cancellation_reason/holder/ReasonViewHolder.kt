/*
 * Displays one cancellation reason and passes the bound Reason to onClicked when the row is
 * tapped.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.select_appointment_cancellation_reason.ReasonsListItem

class ReasonViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_appointment_cancellation_reason, parent, false)
) {

    var onClicked: (ReasonsListItem.Reason) -> Unit = {}
    /**
     * Looked up once per holder and reused on every bind.
     */
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)


    fun bind(model: ReasonsListItem.Reason) {
        tvTitle.text = model.title
        // Re-attached on each bind, so a recycled holder reports the model it currently shows, not
        // an earlier one.
        itemView.setOnClickListener {
            onClicked(model)
        }
    }

}
