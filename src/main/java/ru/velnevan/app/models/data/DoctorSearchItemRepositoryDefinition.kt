/*
 * Creates the doctor search item repository for Koin, giving it the DocApi that the requesting
 * scope resolves.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctor_search_item.repository.DoctorSearchItemRepository
import ru.velnevan.app.models.data.doctor_search_item.repository.DoctorSearchItemRepositoryImpl

internal object DoctorSearchItemRepositoryDefinition :
    (Scope, ParametersHolder) -> DoctorSearchItemRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DoctorSearchItemRepository {
        // The result depends only on the scope, since the DocApi is the single constructor
        // argument.
        return DoctorSearchItemRepositoryImpl(
            docApi = scope.get<DocApi>()
        )
    }
}
