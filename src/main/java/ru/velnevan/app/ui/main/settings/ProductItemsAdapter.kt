/*
 * Shows a profile product list in which each entry is either a product or an add-product entry,
 * and picks a view holder for each entry kind. The view type that getItemViewType returns drives
 * onCreateViewHolder, and onBindViewHolder passes the matching click callback to each holder.
 */
package ru.velnevan.app.ui.main.settings

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.main.settings.ProfilePresModel.ProductListItem
import ru.velnevan.app.ui.main.settings.ProfilePresModel.ProductListItem.AddProductItem
import ru.velnevan.app.ui.main.settings.ProfilePresModel.ProductListItem.ProductItem
import ru.velnevan.app.ui.main.settings.profile_product_view_holders.AddProductViewHolder
import ru.velnevan.app.ui.main.settings.profile_product_view_holders.ProductViewHolder

class ProductItemsAdapter : BaseDataAdapter<ProductListItem, RecyclerView.ViewHolder>() {

    /**
     * Both callbacks start as no-ops and are read at bind time, so a new value reaches only
     * holders bound after it is set.
     */
    var onProductClicked: (ProductItem) -> Unit = {}
    var onAddProductClicked: () -> Unit = {}

    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is ProductItem -> VIEW_TYPE_PRODUCT
        is AddProductItem -> VIEW_TYPE_ADD_PRODUCT
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_PRODUCT -> ProductViewHolder(
                parent = parent,
            )
            VIEW_TYPE_ADD_PRODUCT -> AddProductViewHolder(
                parent = parent,
            )
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    /**
     * Product holders get both the callback and the item, while add-product holders get only the
     * callback. Any other pairing of item and holder is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        when {
            item is ProductItem && holder is ProductViewHolder -> {
                holder.onClicked = onProductClicked
                holder.bind(item)
            }
            holder is AddProductViewHolder -> {
                holder.onClicked = onAddProductClicked
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_PRODUCT = 1
        private const val VIEW_TYPE_ADD_PRODUCT = 2
    }

}
