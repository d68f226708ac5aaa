/*
 * Constructs LanguagesRepositoryImpl with two dependencies resolved from the scope. Kotlin infers
 * the type of each get() call from its constructor parameter position, so both types must be
 * registered.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.languages.repository.LanguagesRepository
import ru.velnevan.app.models.data.languages.repository.LanguagesRepositoryImpl

internal object LanguagesRepositoryDefinition : (Scope, ParametersHolder) -> LanguagesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LanguagesRepository {
        return LanguagesRepositoryImpl(scope.get(), scope.get())
    }
}
