/*
 * Shows a list of saved bank cards, plus an add-card entry, in a RecyclerView. Each item's subtype
 * picks a view-type code, and that code picks which holder to create. On bind, the adapter gives
 * each holder the matching click callback, and card holders also get the card's data.
 */
package ru.velnevan.app.ui.select_bank_card

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.select_bank_card.view_holders.AddBankCardViewHolder
import ru.velnevan.app.ui.select_bank_card.view_holders.BankCardViewHolder

class BankCardRecyclerViewAdapter : BaseDataAdapter<SelectBankCardListItem, RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_BANK_CARD = 1
        private const val VIEW_TYPE_ADD_BANK_CARD = 2
    }

    /**
     * Both callbacks default to no-ops. Set them before binding, because onBindViewHolder copies
     * the current value into each holder; a later change reaches only holders bound after it.
     */
    var onBankCardClicked: ((SelectBankCardListItem.BankCard) -> Unit) = {}
    var onAddBankCardClicked: (() -> Unit) = {}

    override fun getItemViewType(position: Int): Int {
        // The when must cover every sealed subtype, so adding a new list item type will not
        // compile until it gets a view type here.
        return when(data[position]) {
            is SelectBankCardListItem.BankCard -> VIEW_TYPE_BANK_CARD
            is SelectBankCardListItem.AddBankCard -> VIEW_TYPE_ADD_BANK_CARD
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any code that getItemViewType did not produce throws here.
        return when(viewType) {
            VIEW_TYPE_BANK_CARD -> BankCardViewHolder(parent)
            VIEW_TYPE_ADD_BANK_CARD -> AddBankCardViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }


    @Suppress("MoveLambdaOutsideParentheses")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // Add-card holders get no bind call, only the click handler, because that entry has no
        // data.
        if(item is SelectBankCardListItem.BankCard && holder is BankCardViewHolder) {
            holder.onClick = onBankCardClicked
            holder.bind(item)
        } else if (holder is AddBankCardViewHolder) {
            holder.onClick = onAddBankCardClicked
        }
    }
}
