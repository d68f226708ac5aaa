package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.select_region.SelectRegionService
import ru.velnevan.app.models.services.select_region.SelectRegionServiceImpl

internal object SelectRegionServiceDefinition :
    Function2<Scope, ParametersHolder, SelectRegionService> {
    override fun invoke(scope: Scope, params: ParametersHolder): SelectRegionService {
        // registrationFlowNavigator is resolved purely by the type of the constructor's parameter. Like the other
        // four, it must be registered or this throws.
        return SelectRegionServiceImpl(
            docApi = scope.get<ApiProvider>().docApi,
            registrationFlowNavigator = scope.get(),
            userAuthorizationService = scope.get(),
            flavorsProvider = scope.get(),
            shopRepository = scope.get()
        )
    }
}
