/*
 * Models a chat-status frame whose JSON nests the status and its text under data.message, tagged
 * with the chatStatus type so the parser routes it here.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep

@Keep
class ChatStatusIncomingMessage(
    val data: Data
) : IncomingMessage(TYPE_CHAT_STATUS) {

    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_INACTIVE = "inactive"
    }

    @Keep
    class Data(
        val message: Message
    ) {

        @Keep
        class Message(
            val status: String,
            val statusText: String
        )

    }

}
