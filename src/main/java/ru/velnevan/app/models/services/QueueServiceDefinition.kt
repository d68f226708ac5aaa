/*
 * Builds a QueueServiceImpl with no constructor arguments; invoke reads neither the Koin scope nor
 * its parameters and needs no other registrations.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.queue.QueueService
import ru.velnevan.app.models.services.queue.QueueServiceImpl

internal object QueueServiceDefinition : (Scope, ParametersHolder) -> QueueService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): QueueService = QueueServiceImpl(
    )
}
