/*
 * Builds the DeleteBankCardService for Koin, handing the implementation the docApi of the
 * ApiProvider resolved from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.delete_bank_card.DeleteBankCardService
import ru.velnevan.app.models.services.delete_bank_card.DeleteBankCardServiceImpl

internal object DeleteBankCardServiceDefinition : (Scope, ParametersHolder) -> DeleteBankCardService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeleteBankCardService {
        // docApi is passed by position as the only argument. The parameters are not used.
        return DeleteBankCardServiceImpl(
            scope.get<ApiProvider>().docApi
        )
    }
}
