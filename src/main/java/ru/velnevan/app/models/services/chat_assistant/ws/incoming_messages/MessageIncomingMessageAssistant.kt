/*
 * Message frame model, picked by the parser for TYPE_MESSAGE, with a ChatMessage at
 * data.message.data.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

import ru.velnevan.app.models.data.chat.ChatMessage

class MessageIncomingMessageAssistant(val data: Data) : IncomingMessageAssistant(TYPE_MESSAGE) {

    class Data(val message: Message) {

        class Message(val data: ChatMessage)
    }
}
