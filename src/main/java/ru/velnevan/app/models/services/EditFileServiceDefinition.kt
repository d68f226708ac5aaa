/*
 * Koin definition that returns a new EditFileServiceImpl on each invocation and ignores both the
 * scope and any passed parameters.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.files.EditFileService
import ru.velnevan.app.models.services.files.EditFileServiceImpl

internal object EditFileServiceDefinition : Function2<Scope, ParametersHolder, EditFileService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditFileService =
        EditFileServiceImpl()
}
