/*
 * Builds the AttachEmcToProductService for Koin from the docApi held by the ApiProvider that the
 * given scope resolves.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.attach_emc_to_product.AttachEmcToProductService
import ru.velnevan.app.models.services.attach_emc_to_product.AttachEmcToProductServiceImpl

internal object AttachEmcToProductServiceDefinition : Function2<Scope, ParametersHolder, AttachEmcToProductService> {

    /**
     * ApiProvider must already have a definition in this Koin graph, or scope.get throws when this
     * service is first requested.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AttachEmcToProductService =
        AttachEmcToProductServiceImpl(scope.get<ApiProvider>().docApi)
}
