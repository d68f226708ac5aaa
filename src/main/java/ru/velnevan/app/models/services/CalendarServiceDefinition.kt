/*
 * Produces a CalendarServiceImpl through its no-argument constructor; invoke ignores both the Koin
 * scope and the parameters and creates a new object on each call.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.calendar.CalendarServiceImpl

internal object CalendarServiceDefinition : (Scope, ParametersHolder) -> CalendarService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): CalendarService = CalendarServiceImpl(
    )
}
