/*
 * Contract for turning one raw JSON text frame into a typed incoming message, or null.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.parser

import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.IncomingMessageAssistant

interface IncomingMessagesAssistantParser {
    fun parse(message: String): IncomingMessageAssistant?
}
