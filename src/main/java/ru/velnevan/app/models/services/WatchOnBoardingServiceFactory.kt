/*
 * Creates the watch on-boarding service as a Koin definition function, passing only the Android
 * context from the scope; the ParametersHolder argument is unused.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingServiceImpl

internal object WatchOnBoardingServiceFactory :
    Function2<Scope, ParametersHolder, WatchOnBoardingService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WatchOnBoardingService =
        WatchOnBoardingServiceImpl(
            context = scope.androidContext()
        )
}
