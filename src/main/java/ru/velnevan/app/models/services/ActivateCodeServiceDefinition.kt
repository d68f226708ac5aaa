/*
 * Builds the activate-code service as a Koin definition. Each call resolves six dependencies from
 * the given scope. The document API is read from the ApiProvider's docApi property, and the other
 * five are resolved by the type of the matching constructor parameter.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.activate_code.ActivateCodeServiceImpl

internal object ActivateCodeServiceDefinition :
    Function2<Scope, ParametersHolder, ActivateCodeService> {
    override fun invoke(scope: Scope, params: ParametersHolder): ActivateCodeService {
        // If any of these six types is not registered, scope.get throws and no service is built.
        // The registration flow navigator resolved here comes from whatever
        // RegistrationFlowNavigatorDefinition produces.
        return ActivateCodeServiceImpl(
            docApi = scope.get<ApiProvider>().docApi,
            flavorsProvider = scope.get(),
            userAuthorizationService = scope.get(),
            registrationFlowNavigator = scope.get(),
            esiaEndpointManager = scope.get(),
            partnerRepository = scope.get()
        )
    }
}
