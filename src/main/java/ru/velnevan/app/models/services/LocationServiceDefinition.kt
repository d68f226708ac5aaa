/*
 * Builds the LocationService for Koin and hands it the Android context held by the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.models.services.location.LocationServiceImpl

internal object LocationServiceDefinition : Function2<Scope, ParametersHolder, LocationService> {

    /**
     * The parameters holder is not consulted; only the scope's context is passed.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationService =
        LocationServiceImpl(scope.androidContext())
}
