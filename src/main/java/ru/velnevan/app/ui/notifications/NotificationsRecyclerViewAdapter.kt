/*
 * Shows notification and header rows in a RecyclerView, choosing a view holder by each item's
 * sealed subtype. getItemViewType maps an item to an integer, and onCreateViewHolder maps that
 * integer back to a holder. onBindViewHolder then fills the holder and passes the current click
 * callback to notification rows.
 */
package ru.velnevan.app.ui.notifications

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.notifications.notifications_view_holders.HeaderViewHolder
import ru.velnevan.app.ui.notifications.notifications_view_holders.NotificationViewHolder

class NotificationsRecyclerViewAdapter :
    BaseDataAdapter<NotificationsListItem, RecyclerView.ViewHolder>() {

    /**
     * Copied into each holder at bind time, so a later reassignment reaches only rows bound
     * afterwards.
     */
    var onNotificationClicked: (NotificationsListItem.Notification) -> Unit = {}

    /**
     * The when over the sealed class is exhaustive, so a new subtype fails to compile until it
     * gets a view type.
     */
    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is NotificationsListItem.Header -> VIEW_TYPE_HEADER
        is NotificationsListItem.Notification -> VIEW_TYPE_NOTIFICATIONS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(parent)
            VIEW_TYPE_NOTIFICATIONS -> NotificationViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        if (item is NotificationsListItem.Notification && holder is NotificationViewHolder) {
            holder.onClick = onNotificationClicked
            holder.bind(item)
        } else if (item is NotificationsListItem.Header && holder is HeaderViewHolder)
            holder.bind(item)
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_NOTIFICATIONS = 2
    }
}
