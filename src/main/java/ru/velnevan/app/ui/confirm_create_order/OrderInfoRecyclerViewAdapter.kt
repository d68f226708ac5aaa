/*
 * Binds a list of order presentation items to a RecyclerView, with one holder kind per item
 * subclass. getItemViewType maps each item to a view-type constant, onCreateViewHolder builds the
 * holder for that constant, and onBindViewHolder fills it. The two agreement callbacks set on the
 * adapter are passed to agreement holders at bind time.
 */
package ru.velnevan.app.ui.confirm_create_order

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.confirm_create_order.holders.OrderAgreementsViewHolder
import ru.velnevan.app.ui.confirm_create_order.holders.OrderInfoViewHolder

class OrderInfoRecyclerViewAdapter : BaseDataAdapter<OrderItemPresModel, RecyclerView.ViewHolder>() {

    var onAgreementsAccepted: (Boolean) -> Unit = {}
    var onShowAgreements: () -> Unit = {}

    /**
     * The when is exhaustive over the sealed class, so a new subclass needs a view type here and a
     * branch in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is OrderItemPresModel.InfoPresModel -> VIEW_TYPE_INFO
            is OrderItemPresModel.AgreementPresModel -> VIEW_TYPE_AGREEMENTS
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_INFO -> OrderInfoViewHolder(parent)
            VIEW_TYPE_AGREEMENTS -> OrderAgreementsViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = data[position]) {
            is OrderItemPresModel.InfoPresModel -> (holder as? OrderInfoViewHolder)?.bind(item)
            is OrderItemPresModel.AgreementPresModel -> {
                // Callbacks are reassigned on every bind, so a holder uses whatever lambdas the
                // adapter holds at that moment; a holder of another type is skipped without error.
                with(holder as? OrderAgreementsViewHolder) {
                    this?.onAgreementsAccepted = this@OrderInfoRecyclerViewAdapter.onAgreementsAccepted
                    this?.onShowAgreements = this@OrderInfoRecyclerViewAdapter.onShowAgreements
                    this?.bind()
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_INFO = 1
        private const val VIEW_TYPE_AGREEMENTS = 2
    }
}
