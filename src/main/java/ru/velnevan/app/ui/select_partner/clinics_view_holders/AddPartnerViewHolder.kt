/*
 * Inflates the add-partner row and forwards taps to onClicked, which does nothing until the
 * adapter sets it.
 */
package ru.velnevan.app.ui.select_partner.clinics_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R

class AddPartnerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
	LayoutInflater.from(parent.context).inflate(R.layout.i_partner_add, parent, false)
) {
	init {
		// The lambda reads onClicked at tap time, so a later assignment still takes effect.
		itemView.setOnClickListener { onClicked() }
	}

	var onClicked: () -> Unit = {}
}
