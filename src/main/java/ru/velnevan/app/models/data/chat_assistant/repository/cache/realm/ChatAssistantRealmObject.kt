/*
 * Realm row for a cached chat assistant; an open class with defaults, as Realm requires.
 */
package ru.velnevan.app.models.data.chat_assistant.repository.cache.realm

import io.realm.RealmObject

open class ChatAssistantRealmObject(
    var chatId: Long = 0,
    var roomId: String = "",
    var consultationId: Long = 0,
) : RealmObject()
