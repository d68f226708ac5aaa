/*
 * Creates the chat assistant WebSocket service for an address built from the host that
 * HostsRepository reports at the moment of creation.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketService
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketServiceImpl

internal object ChatAssistantWebSocketServiceDefinition : (Scope, ParametersHolder) -> ChatAssistantWebSocketService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): ChatAssistantWebSocketService = ChatAssistantWebSocketServiceImpl(
        "wss://" + scope.get<HostsRepository>().getCurrentHost() + "/wschat/ws/"
    )
}
