/*
 * Inflates a product row, shows the product's name, and passes the bound item to onClicked when
 * the row is tapped.
 */
package ru.velnevan.app.ui.main.settings.profile_product_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.main.settings.ProfilePresModel

class ProductViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_profile_product, parent, false)
) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    var onClicked: (ProfilePresModel.ProductListItem.ProductItem) -> Unit = {}

    /**
     * Each bind replaces the click listener, so a recycled row reports the item it was last bound
     * to. onClicked is read when the tap happens, not when bind runs.
     */
    fun bind(model: ProfilePresModel.ProductListItem.ProductItem) = with(itemView) {
        tvTitle.text = model.name

        setOnClickListener {
            onClicked(model)
        }
    }
}
