/*
 * Constructs an IncomingCallObserverImpl with no arguments for Koin; neither the scope nor the
 * parameters are used, so the result has no injected dependencies at all.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserverImpl

internal object IncomingCallObserverDefinition : (Scope, ParametersHolder) -> IncomingCallObserver {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): IncomingCallObserver = IncomingCallObserverImpl(
    )
}
