/*
 * Provides Koin with the relationships repository, constructed around the DocApi resolved from the
 * calling scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.relationships.repository.RelationshipsRepository
import ru.velnevan.app.models.data.relationships.repository.RelationshipsRepositoryImpl

internal object RelationshipsRepositoryDefinition :
    (Scope, ParametersHolder) -> RelationshipsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RelationshipsRepository {
        // If DocApi cannot be resolved, Koin's get throws and no repository is created.
        return RelationshipsRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
