/*
 * Koin definition that returns a new ThemeServiceImpl, built without reading the scope or any
 * parameters.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.theme.ThemeService
import ru.velnevan.app.models.services.theme.ThemeServiceImpl

internal object ThemeServiceDefinition : Function2<Scope, ParametersHolder, ThemeService> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ThemeService =
        ThemeServiceImpl()
}
