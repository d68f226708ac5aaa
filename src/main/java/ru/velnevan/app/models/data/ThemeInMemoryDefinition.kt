/*
 * Creates ThemeInMemoryDataSourceImpl with no dependencies, using neither the scope nor the
 * parameters. Whether its in-memory state is shared across injections depends on how the
 * definition is registered.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.theme.repository.cache.inmemory.ThemeInMemoryDataSource
import ru.velnevan.app.models.data.theme.repository.cache.inmemory.ThemeInMemoryDataSourceImpl

internal object ThemeInMemoryDefinition : (Scope, ParametersHolder) -> ThemeInMemoryDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThemeInMemoryDataSource {
        return ThemeInMemoryDataSourceImpl()
    }
}
