/*
 * Shows an incoming text message as a bubble with the owner's avatar, name and date. The init
 * block colours the avatar wrapper and placeholder once per holder from the theme, falling back to
 * colour resources. Bind loads the avatar and fills in the text, name and date. It also builds a
 * new bubble background whose corner radii come from the model, so neighbouring messages can have
 * differently shaped bubbles. The name and date row is hidden when nameAndDateVisible is false.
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
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.setTintColor

class IncomingAssistantTextMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_text_message, parent, false)
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
    private val ivOwnerAvatar: ImageView = itemView.findViewById(R.id.ivOwnerAvatar)
    private val tvText: TextView = itemView.findViewById(R.id.tvText)
    private val tvOwnerName: TextView = itemView.findViewById(R.id.tvOwnerName)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val vgTextContainer: ViewGroup = itemView.findViewById(R.id.vgTextContainer)
    private val vgDateAndOwnerNameContainer: ViewGroup =
        itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

    /**
     * Runs only once per holder, so these theme colours are read at creation rather than on every
     * bind.
     */
    init {
        val circleBg = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(ColorCodes.LEAD1) ?: itemView.context.getColorCompat(R.color.lead_1)
            )
        }
        vgAvatarWrapper.background = circleBg

        ivAvatarPlaceholder.setTintColor(
            themeRepository.findColor(ColorCodes.LEAD2) ?: itemView.context.getColorCompat(R.color.lead_2)
        )
    }

    fun bind(model: ChatMessagePresModel.IncomingText) {
        // The avatar is decoded at 40dp and circle-cropped; one placeholder covers loading, a
        // failed load and a null avatar.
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

        // A new drawable is built on each bind because the corners depend on the message. The
        // COAL2 colour is also looked up on every bind, unlike the colours set in init.
        vgTextContainer.background = GradientDrawable().apply {
            setColor(
                themeRepository.findColor(ColorCodes.COAL2) ?: itemView.context.getColorCompat(R.color.coal_2)
            )
            // GradientDrawable expects eight values here: an x and y radius for each corner, in
            // the order top-left, top-right, bottom-right, bottom-left.
            cornerRadii = model.messageBackgroundCorners.getArray(itemView.context)
        }

        vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)
    }
}
