/*
 * Koin definition producing a DeleteFilesServiceImpl; it takes no dependencies from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.files.DeleteFilesService
import ru.velnevan.app.models.services.files.DeleteFilesServiceImpl

internal object DeleteFilesServiceDefinition : Function2<Scope, ParametersHolder, DeleteFilesService> {

    /**
     * Scope and parameters are ignored, so callers cannot pass construction arguments through
     * Koin.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeleteFilesService =
        DeleteFilesServiceImpl()
}
