/*
 * Wraps a chat message delivered over the socket; the ChatMessage sits two levels deep, at
 * data.message.data in the JSON.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep
import ru.velnevan.app.models.data.chat.ChatMessage

@Keep
class MessageIncomingMessage(
    val data: Data
) : IncomingMessage(TYPE_MESSAGE) {

    @Keep
    class Data(
        val message: Message
    ) {

        @Keep
        class Message(
            val data: ChatMessage
        )

    }

}
