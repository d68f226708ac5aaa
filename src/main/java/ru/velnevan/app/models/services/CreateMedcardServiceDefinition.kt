/*
 * Builds the medcard-creation service as a Koin definition. Its only dependency is the document
 * API, which is read from the ApiProvider found in the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.create_medcard.CreateMedcardServiceImpl

internal object CreateMedcardServiceDefinition :
    Function2<Scope, ParametersHolder, CreateMedcardService> {
    override fun invoke(scope: Scope, params: ParametersHolder): CreateMedcardService {
        // The service is given docApi itself, not the ApiProvider, so it depends only on that API.
        return CreateMedcardServiceImpl(
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
