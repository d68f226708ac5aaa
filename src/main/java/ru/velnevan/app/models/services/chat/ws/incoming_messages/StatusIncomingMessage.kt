/*
 * Reports a status change for one chat message: the payload at data.message.data pairs a message
 * id with a ChatMessage.Status value, tagged with the status type.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep
import ru.velnevan.app.models.data.chat.ChatMessage

@Keep
class StatusIncomingMessage(
    val data: Data
) : IncomingMessage(TYPE_STATUS) {

    @Keep
    class Data(
        val message: Message
    ) {

        @Keep
        class Message(
            val data: StatusPayload
        ) {

            @Keep
            class StatusPayload(
                val messageId: String,
                val status: ChatMessage.Status
            )

        }

    }

}
