/*
 * Builds the date-time formatter as a Koin definition, with no dependencies taken from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.formatter.DateTimeFormatterImpl

internal object DateTimeFormatterDefinition :
    Function2<Scope, ParametersHolder, DateTimeFormatter> {
    override fun invoke(scope: Scope, params: ParametersHolder): DateTimeFormatter {
        // Whether callers share one instance depends on how this definition is registered, not on
        // this code.
        return DateTimeFormatterImpl()
    }
}
