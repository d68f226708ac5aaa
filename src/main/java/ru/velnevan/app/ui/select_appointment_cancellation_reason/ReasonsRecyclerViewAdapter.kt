/*
 * Shows cancellation reasons as two kinds of rows: getItemViewType picks the manual-entry row for
 * items whose isManually is true, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder gives that holder its click callback before binding. The callbacks are read on
 * each bind, so rows already bound keep the old callback until they are bound again.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.select_appointment_cancellation_reason.holder.DenoteReasonViewHolder
import ru.velnevan.app.ui.select_appointment_cancellation_reason.holder.ReasonViewHolder

class ReasonsRecyclerViewAdapter : BaseDataAdapter<ReasonsListItem.Reason, RecyclerView.ViewHolder>() {

    /**
     * Given to ReasonViewHolder rows on every bind. The default does nothing.
     */
    var onReasonClicked: (ReasonsListItem.Reason) -> Unit = {}
    var onDenoteReasonClicked: () -> Unit = {}

    /**
     * For example, items with isManually [false, true] give types [1, 2].
     */
    override fun getItemViewType(position: Int): Int {
        val service = data[position]
        return if (service.isManually) VIEW_TYPE_SET_REASON else VIEW_TYPE_REASON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_REASON -> ReasonViewHolder(parent)
            VIEW_TYPE_SET_REASON -> DenoteReasonViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        when (holder) {
            is ReasonViewHolder -> {
                holder.onClicked = onReasonClicked
                holder.bind(item)
            }

            is DenoteReasonViewHolder -> {
                holder.onClicked = onDenoteReasonClicked
                holder.bind(item)
            }
        }
    }

    /**
     * These values link getItemViewType to onCreateViewHolder. The two only need to differ.
     */
    companion object {
        private const val VIEW_TYPE_REASON = 1
        private const val VIEW_TYPE_SET_REASON = 2
    }
}
