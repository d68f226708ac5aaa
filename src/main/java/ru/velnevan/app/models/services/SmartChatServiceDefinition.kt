/*
 * Builds the SmartChatService for Koin, passing the docApi of the ApiProvider resolved from the
 * scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.models.services.chat.smart.SmartChatServiceImpl

internal object SmartChatServiceDefinition : (Scope, ParametersHolder) -> SmartChatService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SmartChatService {
        // The parameters are ignored, and a new implementation is made on every invoke.
        return SmartChatServiceImpl(docApi = scope.get<ApiProvider>().docApi)
    }
}
