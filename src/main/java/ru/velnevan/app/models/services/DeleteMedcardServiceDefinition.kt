/*
 * Builds the medcard-deletion service as a Koin definition. Its only dependency is the document
 * API, which is read from the ApiProvider found in the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardServiceImpl

internal object DeleteMedcardServiceDefinition :
    Function2<Scope, ParametersHolder, DeleteMedcardService> {
    override fun invoke(scope: Scope, params: ParametersHolder): DeleteMedcardService {
        // Resolving ApiProvider throws if it is not registered, so that registration must exist
        // before this service is requested.
        return DeleteMedcardServiceImpl(
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
