/*
 * Realm-backed cache that keeps at most one chat assistant record. Each call opens a Realm from
 * the provider and closes it through use. Writes run in a transaction that first deletes every
 * stored record. Reads take the first record, detach it and map it.
 */
package ru.velnevan.app.models.data.chat_assistant.repository.cache.realm

import io.realm.Realm
import io.realm.kotlin.where

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource

class ChatAssistantRealmCacheDataSource(
    private val realmProvider: () -> Realm,
) : ChatAssistantCacheDataSource {

    private val chatAssistantToRealmObjectMapper = ChatAssistantToRealmObjectMapper()
    private val chatAssistantFromRealmObjectMapper = ChatAssistantFromRealmObjectMapper()

    override fun retainChatAssistant(chat: ChatAssistant) {
        realmProvider().use { realm ->
            realm.executeTransaction { transactionRealm ->
                transactionRealm.delete(ChatAssistantRealmObject::class.java)

                val chatAssistantRealmObject = chatAssistantToRealmObjectMapper.map(chat)

                transactionRealm.insert(chatAssistantRealmObject)
            }
        }
    }

    override fun deleteChatAssistant() {
        realmProvider().use { realm ->
            realm.executeTransaction { transactionRealm ->
                transactionRealm.delete(ChatAssistantRealmObject::class.java)
            }
        }
    }

    /**
     * Returns null when no record is stored; otherwise returns a mapped copy of the detached first
     * row.
     */
    override fun getChatAssistant(): ChatAssistant? {
        return realmProvider().use { realm ->
            realm.where<ChatAssistantRealmObject>().findFirst()
                ?.let { realm.copyFromRealm(it) }
                ?.let { chatAssistantFromRealmObjectMapper.map(it) }
        }
    }
}
