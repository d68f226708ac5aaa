/*
 * Shows an incoming text chat message as a RecyclerView row. init colors the avatar circle and
 * placeholder once from ThemeRepository, falling back to resource colors. bind loads the owner
 * avatar with Glide, fills text, name and date, and builds the bubble background. Unlike the
 * avatar colors, the bubble background is rebuilt on every bind.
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
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor

class IncomingTextMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_text_message, parent, false)
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper = itemView.findViewById<ViewGroup>(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder = itemView.findViewById<ImageView>(R.id.ivAvatarPlaceholder)
    private val ivOwnerAvatar = itemView.findViewById<ImageView>(R.id.ivOwnerAvatar)
    private val tvText = itemView.findViewById<TextView>(R.id.tvText)
    private val tvOwnerName = itemView.findViewById<TextView>(R.id.tvOwnerName)
    private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
    private val vgTextContainer = itemView.findViewById<ViewGroup>(R.id.vgTextContainer)
    private val vgDateAndOwnerNameContainer = itemView.findViewById<ViewGroup>(R.id.vgDateAndOwnerNameContainer)

    /**
     * Runs once per holder. A theme color missing from ThemeRepository falls back to the matching
     * app color resource.
     */
    init {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            val color = themeRepository.findColor(ColorCodes.LEAD1)
                ?: itemView.context.getColorCompat(R.color.lead_1)
            setColor(color)
        }
        vgAvatarWrapper.background = drawable
        val color = themeRepository.findColor(ColorCodes.LEAD2)
            ?: itemView.context.getColorCompat(R.color.lead_2)
        ivAvatarPlaceholder.setTintColor(color)
    }

    fun bind(model: ChatMessagePresModel.IncomingText) {
        // A null avatar shows the fallback drawable and a failed load shows the error drawable.
        // Both use the doctor placeholder.
        GlideApp.with(itemView.context)
            .load(model.owner.avatar)
            .override(40.dp(itemView.context))
            .circleCrop()
            .placeholder(R.drawable.ic_doctor_avatar_placeholder)
            .error(R.drawable.ic_doctor_avatar_placeholder)
            .fallback(R.drawable.ic_doctor_avatar_placeholder)
            .into(ivOwnerAvatar)

        ivOwnerAvatar.invisibleIf(!model.ownerAvatarVisible)

        tvText.text = model.text
        tvOwnerName.text = model.owner.name
        tvDate.text = model.date
        // A new drawable is created on each bind because the corner radii depend on the message.
        // GradientDrawable expects eight values, two per corner, starting at top-left and going
        // clockwise.
        vgTextContainer.background = GradientDrawable().apply {
            val color = themeRepository.findColor(ColorCodes.COAL2)
                ?: itemView.context.getColorCompat(R.color.coal_2)
            setColor(color)
            cornerRadii = model.messageBackgroundCorners.getArray(itemView.context)
        }

        // The name and date row is hidden whenever the model's nameAndDateVisible flag is false.
        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)
    }
}
