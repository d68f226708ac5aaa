/*
 * A Koin definition that assembles the chat assistant repository from the network DocApi and a
 * cache data source, both resolved from the scope at creation time.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepositoryImpl
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource

internal object ChatAssistantRepositoryDefinition : Function2<Scope, ParametersHolder, ChatAssistantRepository> {
    /**
     * The arguments are positional, DocApi first and then the cache, which
     * ChatAssistantCacheDefinition can supply; a missing binding for either one makes scope.get
     * throw before the repository exists.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ChatAssistantRepository =
        ChatAssistantRepositoryImpl(
            scope.get<DocApi>(),
            scope.get<ChatAssistantCacheDataSource>(),
        )
}
