/*
 * Koin definition that builds a BannersRepositoryImpl. It resolves the single constructor
 * dependency from the calling scope by parameter type and ignores any parameters passed at
 * injection time.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.banners.repository.BannersRepository
import ru.velnevan.app.models.data.banners.repository.BannersRepositoryImpl

internal object BannersRepositoryDefinition : (Scope, ParametersHolder) -> BannersRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BannersRepository {
        return BannersRepositoryImpl(scope.get())
    }
}
