/*
 * Supplies Koin with a CountriesRepository by constructing CountriesRepositoryImpl. The scope
 * resolves its one constructor argument by type, so that type must be registered with Koin.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.models.data.countries.repository.CountriesRepositoryImpl

internal object CountriesRepositoryDefinition : (Scope, ParametersHolder) -> CountriesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CountriesRepository {
        return CountriesRepositoryImpl(scope.get())
    }
}
