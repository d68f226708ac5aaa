/*
 * Binds an incoming service message by casting the inflated root view to TextView and setting the
 * model's text. If the layout's root is not a TextView, bind throws ClassCastException.
 */
package ru.velnevan.app.ui.chat.chat_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.chat.ChatMessagePresModel

class IncomingServiceMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_chat_incoming_service_message, parent, false)
) {

    fun bind(model: ChatMessagePresModel.IncomingService) {
        (itemView as TextView).text = model.text
    }
}
