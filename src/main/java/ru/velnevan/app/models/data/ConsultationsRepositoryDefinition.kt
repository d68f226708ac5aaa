/*
 * Produces the consultations repository for Koin, passing in the DocApi obtained from the calling
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepositoryImpl

internal object ConsultationsRepositoryDefinition : (Scope, ParametersHolder) -> ConsultationsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConsultationsRepository {
        // Resolution goes through the given scope, so whichever DocApi definition that scope
        // resolves is the one used here.
        return ConsultationsRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
