/*
 * Builds the profile-field confirmation service as a Koin definition. The document API is taken
 * from ApiProvider, and the authorization service and flavors provider are resolved by the
 * constructor's parameter types.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.confirm_profile_fields.ConfirmProfileFieldsService
import ru.velnevan.app.models.services.confirm_profile_fields.ConfirmProfileFieldsServiceImpl

internal object ConfirmProfileFieldsServiceDefinition :
    Function2<Scope, ParametersHolder, ConfirmProfileFieldsService> {
    override fun invoke(scope: Scope, params: ParametersHolder): ConfirmProfileFieldsService {
        // If ApiProvider, the authorization service or the flavors provider is missing from the
        // scope, scope.get throws before the constructor runs.
        return ConfirmProfileFieldsServiceImpl(
            docApi = scope.get<ApiProvider>().docApi,
            userAuthorizationService = scope.get(),
            flavorsProvider = scope.get()
        )
    }
}
