/*
 * Gives Koin a function that constructs a BuyProductServiceImpl with no arguments, reading neither
 * the scope nor the parameters, so this definition depends on no other registrations.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.models.services.buy_product.BuyProductServiceImpl

internal object BuyProductServiceDefinition : (Scope, ParametersHolder) -> BuyProductService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): BuyProductService = BuyProductServiceImpl(
    )
}
