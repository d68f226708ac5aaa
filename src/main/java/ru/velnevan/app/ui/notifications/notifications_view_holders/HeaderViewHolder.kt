package ru.velnevan.app.ui.notifications.notifications_view_holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.notifications.NotificationsListItem
import ru.velnevan.app.utils.goneIf

class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.i_notifications_header, parent, false)
) {
    private var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private var vDivider: View = itemView.findViewById(R.id.vDivider)

    fun bind(model: NotificationsListItem.Header) {
        tvTitle.text = model.text
        // The first row gets no divider, so nothing draws above the top header; later headers keep
        // it as a separator.
        vDivider.goneIf(bindingAdapterPosition == 0)
    }
}
