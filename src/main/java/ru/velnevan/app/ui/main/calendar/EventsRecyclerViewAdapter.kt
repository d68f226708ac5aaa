/*
 * Shows EventListItem rows in a RecyclerView with a holder type for each row kind. getItemViewType
 * maps each item to a view type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it and hands event holders the click callback.
 */
package ru.velnevan.app.ui.main.calendar

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.main.calendar.events_view_holders.EventViewHolder
import ru.velnevan.app.ui.main.calendar.events_view_holders.MedcardEventViewHolder

class EventsRecyclerViewAdapter: BaseDataAdapter<EventListItem, RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_MEDCARD = 1
        private const val VIEW_TYPE_EVENT = 2
    }

    /**
     * This callback is copied into each event holder at bind time, so replacing it only affects
     * rows bound afterwards. By default it does nothing.
     */
    var onEventClicked: (EventListItem.Event) -> Unit = {}

    override fun getItemViewType(position: Int) = when(data[position]) {
        is EventListItem.Medcard -> VIEW_TYPE_MEDCARD
        is EventListItem.Event -> VIEW_TYPE_EVENT
    }

    /**
     * Only the two codes returned by getItemViewType are expected here; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        VIEW_TYPE_MEDCARD -> MedcardEventViewHolder(parent)
        VIEW_TYPE_EVENT -> EventViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(val item = data[position]) {
            is EventListItem.Medcard ->
                if(holder is MedcardEventViewHolder) holder.bind(item)

            is EventListItem.Event ->
                if(holder is EventViewHolder) {
                    holder.onClicked = onEventClicked
                    holder.bind(item)
                }
        }
    }
}
