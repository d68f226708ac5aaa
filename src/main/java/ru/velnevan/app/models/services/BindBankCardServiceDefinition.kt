/*
 * Builds the BindBankCardService for Koin from the ApiProvider's docApi and a fixed back URL path.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardService
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardServiceImpl

internal object BindBankCardServiceDefinition : (Scope, ParametersHolder) -> BindBankCardService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BindBankCardService {
        // backUrlPath is only a path with no scheme or host, so any full address has to be built
        // inside the implementation.
        return BindBankCardServiceImpl(
            docApi = scope.get<ApiProvider>().docApi,
            backUrlPath = "/api/vi/yandex-money/payed"
        )
    }
}
