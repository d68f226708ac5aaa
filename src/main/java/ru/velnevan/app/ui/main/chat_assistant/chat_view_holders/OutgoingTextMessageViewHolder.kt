/*
 * Shows an outgoing text message in a RecyclerView row. All view references are looked up once
 * when the holder is built. Each bind sets the text, date and owner name, gives the text container
 * a newly built rounded background, and toggles the status icons and the name/date container. The
 * background colour comes from the theme repository, which is supplied through Koin.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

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
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel
import ru.velnevan.app.ui.main.chat_assistant.OutgoingMessage
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf

class OutgoingTextMessageViewHolder(
    parent: ViewGroup,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_chat_outgoing_text_message,
        parent,
        false,
    ),
), KoinComponent {

    /**
     * by inject resolves lazily, so the repository is first fetched on the first bind.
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
        with(itemView) {
            tvText.text = model.text
            tvDate.text = model.date
            tvName.text = model.owner.name
            // A new GradientDrawable is created on every bind, so rows never share or mutate the
            // same background instance.
            vgTextContainer.background = GradientDrawable().apply {
                // If the theme has no LEAD2 colour and findColor returns null, the lead_2 colour
                // resource is used instead.
                setColor(
                    themeRepository.findColor(ColorCodes.LEAD2)
                        ?: context.getColorCompat(R.color.lead_2)
                )
                // Corner radii are read from the model on every bind, so each message can have its
                // own corner shape.
                cornerRadii = model.messageBackgroundCorners.getArray(context)
            }

            // Only the status view whose value equals model.status escapes goneIf.
            vStatusSending.goneIf(model.status != OutgoingMessage.Status.SENDING)
            ivStatusSent.goneIf(model.status != OutgoingMessage.Status.SENT)
            ivStatusReceived.goneIf(model.status != OutgoingMessage.Status.READ)
            ivStatusError.goneIf(model.status != OutgoingMessage.Status.FAILED)
            vgDateAndOwnerNameContainer.goneIf(model.nameAndDateVisible.not())
        }
    }
}
