/*
 * Base frame that the parser decodes first just to read type; the constants are the type strings
 * it dispatches on.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

open class IncomingMessageAssistant(val type: String, val error: String = "") {
    companion object {
        const val TYPE_STATUS = "status"
        const val TYPE_TYPING = "typing2"
        const val TYPE_MESSAGE = "message"
        const val TYPE_SERVICE = "service"
        const val TYPE_CHAT_STATUS = "chatStatus"
    }
}
