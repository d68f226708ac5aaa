/*
 * Generates message ids as the string form of a new random UUID on each call.
 */
package ru.velnevan.app.models.services.chat_assistant.utils

import java.util.UUID

class ChatAssistantMessageIdGeneratorImpl : ChatAssistantMessageIdGenerator {
    override fun generate(): String {
        return UUID.randomUUID().toString()
    }
}
