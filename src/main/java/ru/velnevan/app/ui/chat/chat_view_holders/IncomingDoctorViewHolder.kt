/*
 * Binds an incoming doctor's message row: avatar, specialization and name. Theme colors are
 * resolved once at construction through an injected theme repository, falling back to bundled
 * color resources when the theme has none. Each bind resets the avatar image before optionally
 * loading a new one, so a recycled row doesn't keep an earlier doctor's picture.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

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
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setTintColor

class IncomingDoctorViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_doctor_message, parent, false)
), KoinComponent {


    private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
    private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val tvSpecialization: TextView = itemView.findViewById(R.id.tvSpecialization)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)


    /**
     * Resolved lazily by Koin on first use, which is in the init block below.
     */
    private val themeRepository: ThemeRepository by inject()

    init {
        // Round avatar background tinted with the theme's lead color
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1) ?:
                itemView.context.getColorCompat(R.color.lead_1)
            )
            vgAvatarWrapper.background = this
        }

        // The placeholder icon tint uses the second lead color, with the same resource fallback.
        ivAvatarPlaceholder.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?:
            itemView.context.getColorCompat(R.color.lead_2)
        )
    }


    fun bind(model: ChatMessagePresModel.IncomingDoctor) {
        // Cancels any pending load for this view first, otherwise a slow earlier request could
        // land after rebinding.
        GlideApp.with(itemView.context).clear(ivAvatar)
        ivAvatar.setImageDrawable(null)

        if (model.avatar != null) {
            GlideApp.with(itemView.context)
                .load(model.avatar)
                .override(40.dp(itemView.context))
                .circleCrop()
                .into(ivAvatar)
        }

        tvSpecialization.text = model.specialization
        tvName.text = model.doctorName
    }

}
