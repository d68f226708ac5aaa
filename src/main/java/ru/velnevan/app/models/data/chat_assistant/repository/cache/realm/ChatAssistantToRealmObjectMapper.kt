/*
 * Turns a ChatAssistant into a new unmanaged Realm object with the same three fields, ready to
 * insert.
 */
package ru.velnevan.app.models.data.chat_assistant.repository.cache.realm

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant

class ChatAssistantToRealmObjectMapper {
    fun map(from: ChatAssistant) = ChatAssistantRealmObject(
        chatId = from.chatId,
        roomId = from.roomId,
        consultationId = from.consultationId
    )
}
