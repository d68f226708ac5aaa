/*
 * Constructs a RejectIncomingCallServiceImpl whose single dependency Koin resolves from the scope
 * by the constructor's parameter type. Resolution fails if no definition for that type exists
 * there.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.incoming_call.RejectIncomingCallService
import ru.velnevan.app.models.services.incoming_call.RejectIncomingCallServiceImpl

internal object RejectIncomingCallServiceDefinition : (Scope, ParametersHolder) -> RejectIncomingCallService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): RejectIncomingCallService = RejectIncomingCallServiceImpl(
        scope.get(),
    )
}
