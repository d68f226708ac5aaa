/*
 * Assistant chat identifiers that the repository loads from the API and caches.
 */
package ru.velnevan.app.models.data.chat_assistant

class ChatAssistant(
    val chatId: Long,
    val roomId: String,
    val consultationId: Long
)
