/*
 * Builds an IncomingCallDataHolderImpl from two dependencies that Koin resolves by the
 * constructor's declared types from the same scope. The parameters passed to invoke are ignored.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolderImpl

internal object IncomingCallDataHolderDefinition : (Scope, ParametersHolder) -> IncomingCallDataHolder {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): IncomingCallDataHolder = IncomingCallDataHolderImpl(
        scope.get(),
        scope.get(),
    )
}
