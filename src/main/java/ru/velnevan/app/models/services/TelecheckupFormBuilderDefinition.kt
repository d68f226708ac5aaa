/*
 * Creates a TelecheckupFormBuilderImpl with no constructor arguments for Koin. invoke ignores both
 * the scope and the parameters and returns a new builder on every call.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.telecheckup_form_builder.TelecheckupFormBuilder
import ru.velnevan.app.models.services.telecheckup_form_builder.TelecheckupFormBuilderImpl

internal object TelecheckupFormBuilderDefinition : (Scope, ParametersHolder) -> TelecheckupFormBuilder {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): TelecheckupFormBuilder = TelecheckupFormBuilderImpl(
    )
}
