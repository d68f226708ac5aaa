/*
 * Gives Koin a RefreshIdImpl created by its no-argument constructor, ignoring the scope and the
 * parameters passed to invoke.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.models.services.refresh_id.RefreshIdImpl

internal object RefreshIdDefinition : (Scope, ParametersHolder) -> RefreshId {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): RefreshId = RefreshIdImpl(
    )
}
