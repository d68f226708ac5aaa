/*
 * Koin definition for SpecializationsRepository that creates SpecializationsRepositoryImpl with
 * one dependency resolved from the scope. Koin throws if that dependency type has no registered
 * definition.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepository
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepositoryImpl

internal object SpecializationsRepositoryDefinition : (Scope, ParametersHolder) -> SpecializationsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SpecializationsRepository {
        return SpecializationsRepositoryImpl(scope.get())
    }
}
