/*
 * Creates the appointment slots repository from the DocApi that the given Koin scope resolves.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.slots.repository.AppointmentSlotsRepository
import ru.velnevan.app.models.data.slots.repository.AppointmentSlotsRepositoryImpl

internal object AppointmentSlotsRepositoryDefinition : (Scope, ParametersHolder) -> AppointmentSlotsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppointmentSlotsRepository {
        // Each invoke builds a new implementation, and any reuse depends on how Koin registers
        // this definition.
        return AppointmentSlotsRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
