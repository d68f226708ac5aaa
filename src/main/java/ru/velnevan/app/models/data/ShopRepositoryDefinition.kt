/*
 * A Koin definition that creates the shop repository around the scope's DocApi.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepositoryImpl

internal object ShopRepositoryDefinition : Function2<Scope, ParametersHolder, ShopRepository> {
    /**
     * Params are ignored, and a missing DocApi makes scope.get throw before the repository exists.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ShopRepository =
        ShopRepositoryImpl(scope.get<DocApi>())
}
