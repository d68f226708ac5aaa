/*
 * Status frame model, picked for TYPE_STATUS, giving a ChatMessage.Status for the message whose id
 * is at data.message.data.messageId.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

import ru.velnevan.app.models.data.chat.ChatMessage

class StatusIncomingMessageAssistant(val data: Data) : IncomingMessageAssistant(TYPE_STATUS) {

    class Data(val message: Message) {

        class Message(val data: StatusInfo) {

            class StatusInfo(val messageId: String, val status: ChatMessage.Status)
        }
    }
}
