/*
 * A Koin definition that creates the appeal-creation repository on top of the scope's DocApi.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.creation_appeal.repository.CreationAppealRepository
import ru.velnevan.app.models.data.creation_appeal.repository.CreationAppealRepositoryImpl

internal object CreationAppealRepositoryDefinition : Function2<Scope, ParametersHolder, CreationAppealRepository> {
    /**
     * Only DocApi comes from the scope, and any parameters supplied at injection time are dropped.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CreationAppealRepository =
        CreationAppealRepositoryImpl(scope.get<DocApi>())
}
