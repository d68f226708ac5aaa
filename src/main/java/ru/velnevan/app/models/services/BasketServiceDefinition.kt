/*
 * Builds the BasketService for Koin, giving the implementation the docApi of the ApiProvider
 * resolved from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.basket.BasketServiceImpl

internal object BasketServiceDefinition : (Scope, ParametersHolder) -> BasketService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BasketService {
        // The parameters are ignored, and a new instance is made on every invoke.
        return BasketServiceImpl(scope.get<ApiProvider>().docApi)
    }
}
