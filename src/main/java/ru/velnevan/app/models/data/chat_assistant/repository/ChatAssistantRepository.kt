/*
 * Contract for assistant chat state: an availability load and check, an open flag with setter and
 * getter, loading the chat identifiers, and reset.
 */
package ru.velnevan.app.models.data.chat_assistant.repository

import io.reactivex.Completable
import io.reactivex.Single

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant

interface ChatAssistantRepository {

    fun loadIsChatAssistantAvailable(): Completable

    fun isChatAvailable(): Boolean

    fun setChatOpen(visible: Boolean)

    fun isChatOpen(): Boolean

    fun loadChatAssistantData(): Single<ChatAssistant>

    fun reset()

}
