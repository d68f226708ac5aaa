/*
 * Abstraction that produces string ids for chat assistant messages.
 */
package ru.velnevan.app.models.services.chat_assistant.utils

interface ChatAssistantMessageIdGenerator {
    fun generate(): String
}
