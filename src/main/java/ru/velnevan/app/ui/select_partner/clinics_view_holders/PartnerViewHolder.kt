/*
 * Row holder for one partner: bind shows the circular icon and title, and routes taps on the whole
 * row to the assignable onClicked callback, which defaults to a no-op.
 */
package ru.velnevan.app.ui.select_partner.clinics_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.select_partner.PartnersListItem
import ru.velnevan.app.utils.dp

class PartnerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
	LayoutInflater.from(parent.context).inflate(R.layout.i_partner_clinic, parent, false)
) {
	private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
	private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

	fun bind(model: PartnersListItem.Partner) {
		// Glide loads the icon square at the dp(48, ...) size and crops it to a circle; the clinic
		// placeholder shows while loading, on error, and when icon is null.
		GlideApp.with(itemView.context).load(model.icon)
			.override(dp(48, itemView.context))
			.circleCrop()
			.placeholder(R.drawable.placeholder_clinic_icon)
			.error(R.drawable.placeholder_clinic_icon)
			.fallback(R.drawable.placeholder_clinic_icon)
			.into(ivIcon)
		tvTitle.text = model.title
		// Each bind replaces the listener, so a recycled holder reports the model it currently
		// shows.
		itemView.setOnClickListener { onClicked(model) }
	}

	var onClicked: (PartnersListItem.Partner) -> Unit = {}
}
