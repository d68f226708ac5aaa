/*
 * Koin definition that creates the IncomingCallNotificator around the Android context taken from
 * the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificatorImpl

internal object IncomingCallNotificatorDefinition : Function2<Scope, ParametersHolder, IncomingCallNotificator> {

    /**
     * Resolving this before Koin's androidContext is set throws, so the notificator is available
     * only after application setup.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): IncomingCallNotificator =
        IncomingCallNotificatorImpl(scope.androidContext())
}
