/*
 * Shows a payment button row whose label is always the fixed text set in bind. Tapping anywhere in
 * the row calls onClick with the bound model.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent

import ru.velnevan.app.R
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel

class PaymentViewHolder(
    parent: ViewGroup,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_chat_payment_button,
        parent,
        false,
    ),
), KoinComponent {

    /**
     * Defaults to a no-op and is meant to be replaced by the owner.
     */
    var onClick: (ChatMessagePresModel) -> Unit = {}

    private val tvText: TextView = itemView.findViewById(R.id.tvText)

    fun bind(model: ChatMessagePresModel.PaymentButton) {
        with(itemView) {
            tvText.text = "Оплатить"

            // The listener sits on the whole itemView, not only on tvText, and is rebound with the
            // current model on every bind.
            setOnClickListener { onClick(model) }
        }
    }
}
