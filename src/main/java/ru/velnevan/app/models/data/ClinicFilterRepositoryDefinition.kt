/*
 * A Koin definition that creates the clinic filter repository with no injected dependencies.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepositoryImpl

internal object ClinicFilterRepositoryDefinition : Function2<Scope, ParametersHolder, ClinicFilterRepository> {
    /**
     * Scope and params are never read, so the repository receives nothing from Koin.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ClinicFilterRepository =
        ClinicFilterRepositoryImpl()
}
