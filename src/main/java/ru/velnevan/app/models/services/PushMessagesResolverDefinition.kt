/*
 * Assembles the PushMessagesResolver for Koin from the Android context and three scope-resolved
 * services for user authorization, incoming call data and incoming call observation.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.push_messages.PushMessagesResolver
import ru.velnevan.app.models.services.push_messages.PushMessagesResolverImpl

internal object PushMessagesResolverDefinition : Function2<Scope, ParametersHolder, PushMessagesResolver> {

    /**
     * Each scope.get must find a registered definition, or resolving the resolver fails; arguments
     * follow the constructor's positional order.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PushMessagesResolver =
        PushMessagesResolverImpl(
            scope.androidContext(),
            scope.get<UserAuthorizationService>(),
            scope.get<IncomingCallDataHolder>(),
            scope.get<IncomingCallObserver>()
        )
}
