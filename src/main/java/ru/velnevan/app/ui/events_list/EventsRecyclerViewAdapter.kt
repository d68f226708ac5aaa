/*
 * Renders a mixed list of date headings, Medcard rows and events, choosing a view holder for each
 * item type. getItemViewType maps each item's subclass to an int code, and onCreateViewHolder
 * turns that code into the matching holder. onBindViewHolder binds the item and hands event
 * holders the current click callback.
 */
package ru.velnevan.app.ui.events_list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.events_list.events_view_holders.DateViewHolder
import ru.velnevan.app.ui.events_list.events_view_holders.EventViewHolder
import ru.velnevan.app.ui.events_list.events_view_holders.MedcardViewHolder

class EventsRecyclerViewAdapter :
    BaseDataAdapter<EventsListItemPresModel, RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_DATE = 1
        private const val VIEW_TYPE_MEDCARD = 2
        private const val VIEW_TYPE_EVENT = 3
    }

    /**
     * Defaults to a no-op. Set it before items are bound, because each bind copies the value
     * current at that moment into the holder.
     */
    var onEventClicked: ((EventsListItemPresModel.Event) -> Unit) = {}

    override fun getItemViewType(position: Int) = when (data[position]) {
        is EventsListItemPresModel.Date -> VIEW_TYPE_DATE
        is EventsListItemPresModel.Medcard -> VIEW_TYPE_MEDCARD
        is EventsListItemPresModel.Event -> VIEW_TYPE_EVENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_DATE -> return DateViewHolder(parent)
            VIEW_TYPE_MEDCARD -> return MedcardViewHolder(parent)
            VIEW_TYPE_EVENT -> return EventViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        // If an item and holder don't match, the holder is left unbound; getItemViewType keeps
        // them aligned.
        when {
            item is EventsListItemPresModel.Date && holder is DateViewHolder ->
                holder.bind(item)
            item is EventsListItemPresModel.Medcard && holder is MedcardViewHolder ->
                holder.bind(item)
            item is EventsListItemPresModel.Event && holder is EventViewHolder -> {
                holder.onClicked = onEventClicked
                holder.bind(item)
            }
        }
    }
}
