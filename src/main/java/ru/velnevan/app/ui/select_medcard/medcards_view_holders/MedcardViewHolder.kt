/*
 * Builds one row of the medcard list. The constructor paints the round icon backdrop and the
 * placeholder tint from theme colors, and falls back to app color resources when the theme has
 * none. Each bind sets the placeholder, loads the avatar as a 48dp circle or clears the photo,
 * fills in the texts, and routes row clicks to onClicked with the card id.
 */
package ru.velnevan.app.ui.select_medcard.medcards_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.select_medcard.MedcardsItemsPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setTintColor

/**
 * RecyclerView.ViewHolder представления карты пользователя
 */
class MedcardViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_select_medcard_medcard, parent, false)
    ), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val vgIconWrapper: ViewGroup = itemView.findViewById(R.id.vgIconWrapper)
    private val ivPhotoPlaceholder: ImageView = itemView.findViewById(R.id.ivPhotoPlaceholder)
    private val ivPhoto: ImageView = itemView.findViewById(R.id.ivPhoto)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val tvRelationship: TextView = itemView.findViewById(R.id.tvRelationship)

    init {
        with(itemView) {
            vgIconWrapper.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: context.getColorCompat(R.color.lead_1))
            }
            ivPhotoPlaceholder.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
        }
    }

    /**
     * Defaults to a no-op. The click listener reads this property at click time, so it can be
     * assigned after bind.
     */
    var onClicked: (Long) -> Unit = {}

    fun bind(model: MedcardsItemsPresModel.Medcard) {
        with(itemView) {
            ivPhotoPlaceholder.setImageResource(model.avatarPlaceholderResId)
            // Rows are recycled, so when there is no avatar the Glide clear removes any photo or
            // pending load left from an earlier card.
            if (model.avatar != null)
                GlideApp.with(context)
                    .load(model.avatar)
                    .override(dp(48, context))
                    .circleCrop()
                    .into(ivPhoto)
            else
                GlideApp.with(context).clear(ivPhoto)
            tvName.text = model.name
            tvRelationship.text = model.relationship
            // The listener is replaced on each bind, so a click always reports the id of the card
            // bound last.
            setOnClickListener {
                onClicked(model.id)
            }
        }
    }
}
