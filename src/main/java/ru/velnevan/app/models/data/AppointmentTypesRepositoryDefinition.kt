/*
 * Supplies Koin with an appointment types repository backed by the scope's DocApi.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.appointment_types.repository.AppointmentTypesRepository
import ru.velnevan.app.models.data.appointment_types.repository.AppointmentTypesRepositoryImpl

internal object AppointmentTypesRepositoryDefinition : (Scope, ParametersHolder) -> AppointmentTypesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppointmentTypesRepository {
        // The DocApi lookup happens at construction time, so a missing DocApi definition fails
        // here rather than on the first request.
        return AppointmentTypesRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
