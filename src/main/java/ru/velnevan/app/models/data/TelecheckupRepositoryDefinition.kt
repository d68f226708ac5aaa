/*
 * A Koin definition that creates the telecheckup repository with the DocApi obtained from the
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepositoryImpl

internal object TelecheckupRepositoryDefinition : Function2<Scope, ParametersHolder, TelecheckupRepository> {
    /**
     * This follows the same pattern as the other DocApi-backed definitions: one positional
     * dependency, with params ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): TelecheckupRepository =
        TelecheckupRepositoryImpl(scope.get<DocApi>())
}
