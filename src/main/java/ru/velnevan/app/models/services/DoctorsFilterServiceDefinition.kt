/*
 * Builds the doctors-filter service as a Koin definition, with no dependencies taken from the
 * scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.doctors_filter.DoctorsFilterService
import ru.velnevan.app.models.services.doctors_filter.DoctorsFilterServiceImpl

internal object DoctorsFilterServiceDefinition :
    Function2<Scope, ParametersHolder, DoctorsFilterService> {
    override fun invoke(scope: Scope, params: ParametersHolder): DoctorsFilterService {
        // The service is constructed with no arguments, so it starts with no state taken from the
        // rest of the app.
        return DoctorsFilterServiceImpl()
    }
}
