/*
 * Contract for caching one chat assistant: store it, delete it, or read it back, with null when
 * nothing is stored.
 */
package ru.velnevan.app.models.data.chat_assistant.repository.cache

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant

interface ChatAssistantCacheDataSource {
    fun retainChatAssistant(chat: ChatAssistant)

    fun deleteChatAssistant()

    fun getChatAssistant(): ChatAssistant?
}
