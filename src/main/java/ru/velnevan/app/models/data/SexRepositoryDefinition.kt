/*
 * Creates the sex repository for Koin, backed by the DocApi resolved from the scope passed in.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.sex.SexRepository
import ru.velnevan.app.models.data.sex.SexRepositoryImpl

internal object SexRepositoryDefinition : (Scope, ParametersHolder) -> SexRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SexRepository {
        // Every invoke returns a separate implementation.
        return SexRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
