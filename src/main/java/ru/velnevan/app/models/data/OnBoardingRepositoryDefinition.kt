/*
 * Koin factory function for OnBoardingRepository. It returns a new OnBoardingRepositoryImpl whose
 * single dependency is looked up in the given scope by its declared parameter type.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepositoryImpl

internal object OnBoardingRepositoryDefinition : (Scope, ParametersHolder) -> OnBoardingRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OnBoardingRepository {
        return OnBoardingRepositoryImpl(scope.get())
    }
}
