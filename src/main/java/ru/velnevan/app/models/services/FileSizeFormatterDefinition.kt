/*
 * Supplies the FileSizeFormatter for Koin as a FileSizeFormatterImpl built with no arguments.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.models.services.formatter.FileSizeFormatterImpl

internal object FileSizeFormatterDefinition : Function2<Scope, ParametersHolder, FileSizeFormatter> {

    /**
     * Nothing is read from the scope or the parameters.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FileSizeFormatter =
        FileSizeFormatterImpl()
}
