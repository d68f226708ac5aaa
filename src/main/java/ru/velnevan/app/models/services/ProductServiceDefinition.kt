/*
 * Creates the ProductService for Koin from the scope's ApiProvider docApi, the same API the
 * attach-EMC service receives.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.models.services.products.ProductServiceImpl

internal object ProductServiceDefinition : Function2<Scope, ParametersHolder, ProductService> {

    /**
     * ApiProvider must be resolvable in this scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProductService =
        ProductServiceImpl(scope.get<ApiProvider>().docApi)
}
