/*
 * Assembles ThemeRepositoryImpl from three dependencies resolved from the Koin scope, each typed
 * by its constructor position. Every one of those types must have a definition.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepositoryImpl

internal object ThemeRepositoryDefinition : (Scope, ParametersHolder) -> ThemeRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThemeRepository {
        return ThemeRepositoryImpl(scope.get(), scope.get(), scope.get())
    }
}
