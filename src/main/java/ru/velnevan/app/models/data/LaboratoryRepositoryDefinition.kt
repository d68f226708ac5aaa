/*
 * A Koin definition that produces the laboratory repository from the DocApi in scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.labaratory.repository.LaboratoryRepository
import ru.velnevan.app.models.data.labaratory.repository.LaboratoryRepositoryImpl

internal object LaboratoryRepositoryDefinition : Function2<Scope, ParametersHolder, LaboratoryRepository> {
    /**
     * It is declared as the interface type, so callers resolving LaboratoryRepository get this
     * implementation; params are unused.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): LaboratoryRepository =
        LaboratoryRepositoryImpl(scope.get<DocApi>())
}
