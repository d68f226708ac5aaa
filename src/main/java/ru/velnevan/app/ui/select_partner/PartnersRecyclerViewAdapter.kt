/*
 * Shows partner rows and an add-partner row in a RecyclerView, picking a view holder for each item
 * class. getItemViewType maps each item to a view type, onCreateViewHolder builds the holder for
 * that type, and onBindViewHolder passes the holder its click callback.
 */
package ru.velnevan.app.ui.select_partner

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.select_partner.clinics_view_holders.AddPartnerViewHolder
import ru.velnevan.app.ui.select_partner.clinics_view_holders.PartnerViewHolder

class PartnersRecyclerViewAdapter : BaseDataAdapter<PartnersListItem, RecyclerView.ViewHolder>() {
    companion object {
        private const val VIEW_TYPE_PARTNER = 1
        private const val VIEW_TYPE_ADD_PARTNER = 2
    }

    /**
     * The callback is read when a holder is bound, so a callback assigned later only reaches rows
     * bound after that.
     */
    var onPartnerClicked: (PartnersListItem.Partner) -> Unit = {}
    var onAddPartnerClicked: () -> Unit = {}

    /**
     * The when covers every case of the sealed class, so any new subclass must be given a view
     * type here.
     */
    override fun getItemViewType(position: Int): Int = when(data[position]) {
        is PartnersListItem.Partner -> VIEW_TYPE_PARTNER
        is PartnersListItem.AddPartner -> VIEW_TYPE_ADD_PARTNER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        VIEW_TYPE_PARTNER -> PartnerViewHolder(parent)
        VIEW_TYPE_ADD_PARTNER -> AddPartnerViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        if (item is PartnersListItem.Partner && holder is PartnerViewHolder) {
            holder.onClicked = onPartnerClicked
            holder.bind(item)
        } else if (holder is AddPartnerViewHolder) {
            holder.onClicked = onAddPartnerClicked
        }
    }
}
