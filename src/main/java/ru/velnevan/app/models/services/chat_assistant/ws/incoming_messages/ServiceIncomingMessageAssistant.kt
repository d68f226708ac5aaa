/*
 * Service frame model, picked for TYPE_SERVICE; it nests its ChatMessage exactly like the message
 * frame does.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

import ru.velnevan.app.models.data.chat.ChatMessage

class ServiceIncomingMessageAssistant(val data: Data) : IncomingMessageAssistant(TYPE_SERVICE) {

    class Data(val message: Message) {

        class Message(val data: ChatMessage)
    }
}
