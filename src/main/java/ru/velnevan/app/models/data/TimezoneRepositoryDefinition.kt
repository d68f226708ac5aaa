/*
 * Supplies Koin with the timezone repository, created around the DocApi that the given scope
 * resolves.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.timezone_region.TimezoneRepository
import ru.velnevan.app.models.data.timezone_region.TimezoneRepositoryImpl

internal object TimezoneRepositoryDefinition : (Scope, ParametersHolder) -> TimezoneRepository {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TimezoneRepository {
        // DocApi is looked up on each invoke rather than held by this object.
        return TimezoneRepositoryImpl(
            docApi = scope.get<DocApi>()
        )
    }
}
