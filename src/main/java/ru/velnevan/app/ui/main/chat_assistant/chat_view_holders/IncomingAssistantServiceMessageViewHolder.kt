/*
 * Shows a service message as plain text: the inflated root view itself is the text view, and bind
 * sets its text.
 */
package ru.velnevan.app.ui.main.chat_assistant.chat_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.main.chat_assistant.ChatMessagePresModel

class IncomingAssistantServiceMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_service_message, parent, false)
) {

    /**
     * The cast requires the layout's root to be a TextView; otherwise bind throws
     * ClassCastException.
     */
    fun bind(model: ChatMessagePresModel.IncomingService) {
        (itemView as TextView).text = model.text
    }
}
