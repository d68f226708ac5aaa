/*
 * Keeps assistant chat flags in memory and fetches data through DocApi. The availability load
 * swallows every error, so isChatAvailable keeps its last value, false by default, when the
 * request fails. The chat data load passes errors on and, on success, replaces the cache before
 * emitting.
 */
package ru.velnevan.app.models.data.chat_assistant.repository

import io.reactivex.Completable
import io.reactivex.Single

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.chat_assistant.ChatAssistant
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource

class ChatAssistantRepositoryImpl(
    private val docApi: DocApi,
    private val chatAssistantCacheDataSource: ChatAssistantCacheDataSource
) : ChatAssistantRepository {

    /**
     * Both flags live only in this instance and start false; reset restores them.
     */
    private var chatAvailable = DEFAULT_CHAT_AVAILABLE
    private var chatOpen = CHAT_OPEN

    override fun loadIsChatAssistantAvailable(): Completable =
        docApi.getAssistantChatAllowed()
            .flatMapCompletable { response ->
                if (!response.success || response.data == null) {
                    // A failed or empty response is raised only so that onErrorComplete below
                    // turns it, like a network error, into completion without changing
                    // chatAvailable.
                    Completable.error(Throwable("Request failed"))
                } else {
                    chatAvailable = response.data.allowed
                    Completable.complete()
                }
            }
            .onErrorComplete()

    override fun isChatAvailable(): Boolean {
        return chatAvailable
    }

    override fun setChatOpen(visible: Boolean) {
        chatOpen = visible
    }

    override fun isChatOpen(): Boolean {
        return chatOpen
    }

    override fun loadChatAssistantData(): Single<ChatAssistant> =
        docApi.getAssistantChatData()
            .flatMap { response ->
                if (!response.success || response.data == null) {
                    // This error is not suppressed; the subscriber receives it and the cache keeps
                    // its earlier contents.
                    Single.error(Throwable("Request failed"))
                } else {
                    // Delete runs before retain so the cache holds only the latest assistant data.
                    chatAssistantCacheDataSource.apply {
                        deleteChatAssistant()
                        retainChatAssistant(response.data)
                    }
                    Single.just(response.data)
                }
            }

    override fun reset() {
        chatAssistantCacheDataSource.deleteChatAssistant()
        chatAvailable = DEFAULT_CHAT_AVAILABLE
        chatOpen = CHAT_OPEN
    }

    companion object {

        private const val DEFAULT_CHAT_AVAILABLE = false
        private const val CHAT_OPEN = false

    }

}
