/*
 * RecyclerView adapter that turns a list of ClinicPresModel into clinic rows. Each row shows the
 * name, address, a Glide-loaded icon, a rating pill colored from the theme, a metro list and a
 * price. A tap on a row passes its model to onClinicClicked. ViewHolders are inner, so they read
 * the adapter's layout id, theme repository and callback directly.
 */
package ru.velnevan.app.ui.clinic

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class ClinicItemAdapter : BaseDataAdapter<ClinicPresModel, ClinicItemAdapter.ClinicViewHolder>(), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    val viewHolderLayoutId: Int = R.layout.i_clinic_list_clinic

    /**
     * Defaults to a no-op. The click lambda reads this property only when a tap happens, so
     * assigning it after rows are bound still takes effect.
     */
    var onClinicClicked: (ClinicPresModel) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClinicViewHolder {
        return ClinicViewHolder(parent)
    }

    override fun onBindViewHolder(holderClinic: ClinicViewHolder, position: Int) {
        holderClinic.bind(data[position])
    }

    inner class ClinicViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(viewHolderLayoutId, parent, false)
    ) {
        private val tvClinicName: TextView = itemView.findViewById(R.id.tvClinicName)
        private val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val tvRating: TextView = itemView.findViewById(R.id.tvRating)
        private val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        private val rvMetroItems: ListWidget = itemView.findViewById(R.id.rvMetroItems)


        fun bind(model: ClinicPresModel) {
            tvClinicName.text = model.name
            tvAddress.text = model.address

            // Glide shows the round placeholder while loading, when the load fails and when icon
            // is null. The image is limited to 48 passed through dp, then center-cropped with
            // corners of 8 through dp.
            GlideApp.with(itemView.context)
                .load(model.icon)
                .placeholder(R.drawable.ic_clinic_placeholder_round)
                .error(R.drawable.ic_clinic_placeholder_round)
                .fallback(R.drawable.ic_clinic_placeholder_round)
                .override(48.dp(itemView.context))
                .transform(CenterCrop(), RoundedCorners(8.dp(itemView.context)))
                .into(ivIcon)

            tvRating.text = model.rating

            // A fresh drawable is built on every bind, so a recycled row never keeps a pill from
            // an earlier clinic.
            val ratingPillBackgroundDrawable =
                GradientDrawable()
            ratingPillBackgroundDrawable.shape = GradientDrawable.RECTANGLE

            // The theme's LEAD2 color is used when the repository has one; otherwise the bundled
            // lead_2 resource color applies.
            val themePrimaryColor = themeRepository.findColor(ColorCodes.LEAD2)
                ?: itemView.context.getColorCompat(R.color.lead_2)

            ratingPillBackgroundDrawable.setColor(themePrimaryColor)
            ratingPillBackgroundDrawable.cornerRadius = 10.dp(itemView.context).toFloat()
            // Outlines the pill with a white stroke whose width is 1 passed through dp.
            ratingPillBackgroundDrawable.setStroke(
                1.dp(itemView.context),
                Color.parseColor("#ffffff")
            )
            tvRating.background = ratingPillBackgroundDrawable

            tvRating.goneIf(!model.isRatingBadgeVisible)

            // Visibility and data are set on every bind, because recycled holders would otherwise
            // keep the previous clinic's metro list.
            rvMetroItems.goneIf(model.metro.isNullOrEmpty())
            rvMetroItems.setDataHideProgress(setMetro(model.metro))

            tvPrice.text = model.price

            itemView.setOnClickListener {
                onClinicClicked(model)
            }
        }
    }

    /**
     * Wraps each metro model in a MetroItemWidget in the same order. An empty list yields an empty
     * widget list.
     */
    private fun setMetro(metro: List<MetroPresModel>): List<WidgetItem>{
        return metro.map {
            MetroItemWidget(it)
        }
    }
}
