/*
 * Provides Koin with an IncomingCallScreenActiveObserverImpl made by its no-argument constructor.
 * The scope and parameters handed to invoke are left unused, and each call yields a separate
 * object.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.incoming_call.IncomingCallScreenActiveObserver
import ru.velnevan.app.models.services.incoming_call.IncomingCallScreenActiveObserverImpl

internal object IncomingCallScreenActiveObserverDefinition : (Scope, ParametersHolder) -> IncomingCallScreenActiveObserver {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): IncomingCallScreenActiveObserver = IncomingCallScreenActiveObserverImpl(
    )
}
