/*
 * Builds the ChatService for Koin from the docApi of the ApiProvider found in the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.chat.ChatServiceImpl

internal object ChatServiceDefinition : (Scope, ParametersHolder) -> ChatService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatService {
        // The parameters are not read. A fresh instance is made each call.
        return ChatServiceImpl(scope.get<ApiProvider>().docApi)
    }
}
