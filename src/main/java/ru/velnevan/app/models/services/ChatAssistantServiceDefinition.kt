/*
 * Creates a ChatAssistantServiceImpl that is wired to the docApi of the ApiProvider found in the
 * Koin scope. An ApiProvider definition must therefore exist whenever this service is resolved.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.chat_assistant.ChatAssistantService
import ru.velnevan.app.models.services.chat_assistant.ChatAssistantServiceImpl

internal object ChatAssistantServiceDefinition : (Scope, ParametersHolder) -> ChatAssistantService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): ChatAssistantService = ChatAssistantServiceImpl(
        scope.get<ApiProvider>().docApi
    )
}
