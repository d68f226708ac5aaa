/*
 * Builds the ChatWebSocketService for Koin with a secure WebSocket URL made from the current host.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketService
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketServiceImpl

internal object ChatWebSocketServiceDefinition : (Scope, ParametersHolder) -> ChatWebSocketService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatWebSocketService {
        return ChatWebSocketServiceImpl(connectionUrl = "wss://${scope.get<HostsRepository>().getCurrentHost()}/wschat/ws/")
    }
}
