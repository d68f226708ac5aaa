/*
 * Returns a new CheckPromoCodeServiceImpl built with no constructor arguments; the Koin scope and
 * parameters passed to invoke are never read, so nothing else needs to be registered.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.check_promo_code.CheckPromoCodeService
import ru.velnevan.app.models.services.check_promo_code.CheckPromoCodeServiceImpl

internal object CheckPromoCodeServiceDefinition : (Scope, ParametersHolder) -> CheckPromoCodeService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): CheckPromoCodeService = CheckPromoCodeServiceImpl(
    )
}
