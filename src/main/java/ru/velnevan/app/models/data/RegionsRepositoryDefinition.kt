/*
 * A Koin definition that builds the regions repository on the DocApi from the scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.regions.RegionsRepository
import ru.velnevan.app.models.data.regions.RegionsRepositoryImpl

internal object RegionsRepositoryDefinition : Function2<Scope, ParametersHolder, RegionsRepository> {
    /**
     * The lookup happens inside the resolving scope, so a scoped DocApi must be visible there.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RegionsRepository =
        RegionsRepositoryImpl(scope.get<DocApi>())
}
