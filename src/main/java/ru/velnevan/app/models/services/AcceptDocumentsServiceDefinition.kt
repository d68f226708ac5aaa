/*
 * Builds the AcceptDocumentsService for Koin by resolving the ApiProvider from the given scope and
 * passing only its docApi to the implementation.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsServiceImpl

internal object AcceptDocumentsServiceDefinition : (Scope, ParametersHolder) -> AcceptDocumentsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AcceptDocumentsService {
        // The parameters are not read. Each invoke constructs a new implementation, so whether one
        // instance is shared depends on how this definition is registered.
        return AcceptDocumentsServiceImpl(
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
