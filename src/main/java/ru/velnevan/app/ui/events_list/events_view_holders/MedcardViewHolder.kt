/*
 * Shows a medical card row with a round avatar and a name. The oval wrapper background and the
 * placeholder tint do not depend on the model, so they are set once in init. bind clears any
 * previous avatar, loads the new one with Glide when it is present, and sets the name.
 */
package ru.velnevan.app.ui.events_list.events_view_holders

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
import ru.velnevan.app.ui.events_list.EventsListItemPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setTintColor

class MedcardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_events_medcard,
        parent,
        false
    )
), KoinComponent {

    //region Properties

    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
    private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)

    //endregion


    //region Init

    init {
        itemView.run {
            // This first use of themeRepository resolves the lazy Koin injection during
            // construction, so Koin must already be started when a holder is created.
            vgAvatarWrapper.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Without a default argument, findColor yields null for a missing theme colour,
                // and the elvis operator falls back to the lead_1 resource.
                setColor(
                    themeRepository.findColor(ColorCodes.LEAD1)
                        ?: context.getColorCompat(R.color.lead_1)
                )
            }
            ivAvatarPlaceholder.setTintColor(
                themeRepository.findColor(ColorCodes.LEAD2)
                    ?: context.getColorCompat(R.color.lead_2)
            )
        }
    }

    //endregion


    //region Initial Logics
    fun bind(model: EventsListItemPresModel.Medcard) {
        itemView.run {
            // Clearing cancels any pending request from an earlier bind, so a late image cannot
            // land in this recycled row.
            GlideApp.with(context).clear(ivAvatar)
            // Leaves the avatar empty when model.avatar is null, instead of showing the previous
            // row's image.
            ivAvatar.setImageDrawable(null)
            if (model.avatar != null) {
                // The image is decoded at a 24 dp size and cropped into a circle before it is set
                // on ivAvatar.
                GlideApp.with(context)
                    .load(model.avatar)
                    .override(dp(24, context))
                    .circleCrop()
                    .into(ivAvatar)
            }

            tvName.text = model.name
        }
    }

    //endregion
}
