/*
 * Builds the support phones repository for Koin, wiring in the DocApi resolved from the requesting
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepositoryImpl

internal object SupportPhonesRepositoryDefinition :
    (Scope, ParametersHolder) -> SupportPhonesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SupportPhonesRepository {
        // Only the scope is consulted, and the returned implementation holds the DocApi that scope
        // resolved.
        return SupportPhonesRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
