/*
 * A Koin definition that builds the stories repository from the DocApi resolved in scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.stories.repository.StoriesRepository
import ru.velnevan.app.models.data.stories.repository.StoriesRepositoryImpl

internal object StoriesRepositoryDefinition : Function2<Scope, ParametersHolder, StoriesRepository> {
    /**
     * Only the interface type is exposed, so swapping the implementation means changing this one
     * constructor call.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): StoriesRepository =
        StoriesRepositoryImpl(scope.get<DocApi>())
}
