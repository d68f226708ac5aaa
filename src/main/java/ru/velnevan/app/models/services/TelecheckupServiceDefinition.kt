/*
 * Returns a TelecheckupServiceImpl built through its no-argument constructor; the Koin scope and
 * parameters passed to invoke stay unused.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.models.services.telecheckups.TelecheckupServiceImpl

internal object TelecheckupServiceDefinition : (Scope, ParametersHolder) -> TelecheckupService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): TelecheckupService = TelecheckupServiceImpl(
    )
}
