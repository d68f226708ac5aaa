/*
 * Renders one incoming doctor message row in a RecyclerView chat. Construction inflates the row
 * and colors the avatar backdrop and placeholder from theme colors, using resource colors when the
 * theme has none. Each bind then loads the avatar and sets the specialization and name. The theme
 * repository is taken from Koin in init, so Koin must be started before any holder is created.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setTintColor

class IncomingAssistantViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_doctor_message, parent, false)
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper = itemView.findViewById<ViewGroup>(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder = itemView.findViewById<ImageView>(R.id.ivAvatarPlaceholder)
    private val ivAvatar = itemView.findViewById<ImageView>(R.id.ivAvatar)
    private val tvSpecialization = itemView.findViewById<TextView>(R.id.tvSpecialization)
    private val tvName = itemView.findViewById<TextView>(R.id.tvName)

    /**
     * Styling runs once per holder, not per bind, since these colors do not depend on the message.
     */
    init {
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1)
                    ?: itemView.context.getColorCompat(R.color.lead_1)
            )

            vgAvatarWrapper.background = this
        }

        ivAvatarPlaceholder.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2)
                ?: itemView.context.getColorCompat(R.color.lead_2)
        )
    }

    fun bind(model: ChatMessagePresModel.IncomingDoctor) {
        // Holders are recycled, so the old request and image are cleared first. Otherwise a late
        // load for an earlier message could land here, and a null avatar would keep showing the
        // previous picture.
        GlideApp.with(itemView.context).clear(ivAvatar)
        ivAvatar.setImageDrawable(null)
        model.avatar?.also { urlAvatar ->
            (GlideApp.with(itemView.context)
                .load(urlAvatar))
                .override(40.dp(itemView.context))
                .circleCrop()
                .into(ivAvatar)
        }

        tvSpecialization.text = model.specialization
        tvName.text = model.doctorName
    }
}
