/*
 * Inflates the add-product row and sends every tap on it to onClicked, which does nothing until
 * the owner assigns a handler.
 */
package ru.velnevan.app.ui.main.settings.profile_product_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R

class AddProductViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_profile_product_add, parent, false)
) {

    var onClicked: () -> Unit = {}

    init {
        itemView.setOnClickListener { onClicked() }
    }
}
