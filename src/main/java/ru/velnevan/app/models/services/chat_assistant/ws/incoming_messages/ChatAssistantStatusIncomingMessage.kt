/*
 * Holds a chatStatus frame as read by Gson: data.message carries status and statusText, and the
 * companion names two status strings.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

class ChatAssistantStatusIncomingMessage(val data: Data) : IncomingMessageAssistant(TYPE_CHAT_STATUS) {

    class Data(val message: Message) {

        class Message(val status: String, val statusText: String)
    }

    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_INACTIVE = "inactive"
    }
}
