/*
 * Builds the AppointmentObserverService for Koin from the ApiProvider's docApi and a Composer,
 * both resolved from the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverServiceImpl
import ru.velnevan.app.utils.Composer

internal object AppointmentObserverServiceDefinition : (Scope, ParametersHolder) -> AppointmentObserverService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppointmentObserverService {
        // The arguments are positional, so their order, docApi first and then Composer, must match
        // the constructor. The call fails if either dependency is not registered.
        return AppointmentObserverServiceImpl(
            scope.get<ApiProvider>().docApi,
            scope.get<Composer>()
        )
    }
}
