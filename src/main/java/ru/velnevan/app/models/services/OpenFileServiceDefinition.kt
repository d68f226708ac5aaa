/*
 * Koin definition returning a new OpenFileServiceImpl; no context or other dependency is taken
 * from the scope or the parameters.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.files.OpenFileService
import ru.velnevan.app.models.services.files.OpenFileServiceImpl

internal object OpenFileServiceDefinition : Function2<Scope, ParametersHolder, OpenFileService> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): OpenFileService =
        OpenFileServiceImpl()
}
