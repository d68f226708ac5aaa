/*
 * Binds an outgoing text message into a chat list row. It sets the text, date and owner name, and
 * shows only the status indicator that matches the message status. It also paints the bubble
 * background with a themed color and per-message corner radii. The ThemeRepository is supplied by
 * Koin through KoinComponent.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.chat.ChatMessagePresModel
import ru.velnevan.app.ui.chat.OutgoingMessage
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf

class OutgoingTextMessageViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_chat_outgoing_text_message,
        parent,
        false
    )
), KoinComponent {

    /**
     * Resolved lazily by Koin on first access, which happens during the first bind.
     */
    private val themeRepository: ThemeRepository by inject()

    private val tvText: TextView = itemView.findViewById(R.id.tvText)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val vgTextContainer: ViewGroup = itemView.findViewById(R.id.vgTextContainer)
    private val vStatusSending: View = itemView.findViewById(R.id.vStatusSending)
    private val ivStatusSent: ImageView = itemView.findViewById(R.id.ivStatusSent)
    private val ivStatusReceived: ImageView = itemView.findViewById(R.id.ivStatusReceived)
    private val ivStatusError: ImageView = itemView.findViewById(R.id.ivStatusError)
    private val vgDateAndOwnerNameContainer: ViewGroup =
        itemView.findViewById(R.id.vgDateAndOwnerNameContainer)

    fun bind(model: ChatMessagePresModel.OutgoingText) {
        itemView.apply {
            tvText.text = model.text
            tvDate.text = model.date
            tvName.text = model.owner.name
            // A fresh GradientDrawable on each bind keeps color and radii from being shared
            // between recycled rows.
            vgTextContainer.background = GradientDrawable().apply {
                // Uses the theme's LEAD2 color when findColor returns one. When it returns null,
                // the app's lead_2 resource color is used instead.
                setColor(themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
                // The corner array comes from the model per message, so consecutive bubbles can
                // have different rounding.
                cornerRadii = model.messageBackgroundCorners.getArray(context)
            }
            vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
            ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
            ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
            ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
            // Hidden when nameAndDateVisible is false, which removes the date and name together.
            vgDateAndOwnerNameContainer.goneIf(!model.nameAndDateVisible)
        }
    }
}
