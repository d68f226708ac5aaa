/*
 * A Koin definition that creates the doctors-and-experts repository backed by DocApi.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepository
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepositoryImpl

internal object DoctorsExpertsRepositoryDefinition : Function2<Scope, ParametersHolder, DoctorsExpertsRepository> {
    /**
     * If DocApi cannot be resolved, scope.get throws and no repository is created; params are
     * ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): DoctorsExpertsRepository =
        DoctorsExpertsRepositoryImpl(scope.get<DocApi>())
}
