/*
 * A Koin definition that wires the clinic repository to the DocApi found in the resolving scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.clinic.repository.ClinicRepository
import ru.velnevan.app.models.data.clinic.repository.ClinicRepositoryImpl

internal object ClinicRepositoryDefinition : Function2<Scope, ParametersHolder, ClinicRepository> {
    /**
     * The lookup runs on each invocation, so DocApi must be registered before the clinic
     * repository is first requested.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ClinicRepository =
        ClinicRepositoryImpl(scope.get<DocApi>())
}
