/*
 * A Koin definition that creates the ambulance phone repository without pulling anything from the
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.models.data.ambulance_phone.AmbulancePhoneRepository
import ru.velnevan.app.models.data.ambulance_phone.AmbulancePhoneRepositoryImpl

/**
 * Implementing Function2 of Scope and ParametersHolder matches Koin's definition shape, so this
 * object can be passed wherever Koin expects a definition lambda.
 */
internal object AmbulancePhoneRepositoryDefinition : Function2<Scope, ParametersHolder, AmbulancePhoneRepository> {
    /**
     * Neither argument is read, and each call yields a fresh instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): AmbulancePhoneRepository =
        AmbulancePhoneRepositoryImpl()
}
