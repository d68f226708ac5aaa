/*
 * Turns a stored Realm object back into a ChatAssistant by copying chatId, roomId and
 * consultationId one to one.
 */
package ru.velnevan.app.models.data.chat_assistant.repository.cache.realm

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant

class ChatAssistantFromRealmObjectMapper {
    fun map(from: ChatAssistantRealmObject) = ChatAssistant(
        chatId = from.chatId,
        roomId = from.roomId,
        consultationId = from.consultationId
    )
}
