/*
 * Same nesting as the plain message frame, data.message.data holding a ChatMessage, but tagged
 * with the service type instead.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep
import ru.velnevan.app.models.data.chat.ChatMessage

@Keep
class ServiceIncomingMessage(
    val data: Data
) : IncomingMessage(TYPE_SERVICE) {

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
