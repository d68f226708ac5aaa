/*
 * A Koin definition for the chat assistant cache that backs it with Realm through the
 * ChatAssistantRealmInstance provider rather than through an opened database.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource
import ru.velnevan.app.models.data.chat_assistant.repository.cache.realm.ChatAssistantRealmCacheDataSource

internal object ChatAssistantCacheDefinition : Function2<Scope, ParametersHolder, ChatAssistantCacheDataSource> {
    /**
     * The provider object itself is passed, so running this definition opens no Realm; scope and
     * params go unused.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ChatAssistantCacheDataSource =
        ChatAssistantRealmCacheDataSource(ChatAssistantRealmInstance)
}
