/*
 * Supplies Koin with a factory function that builds an AnalyticServiceImpl with no arguments; the
 * scope and parameters are ignored, so every invoke call constructs a new instance.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.analytics.AnalyticServiceImpl

internal object AnalyticServiceDefinition : (Scope, ParametersHolder) -> AnalyticService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AnalyticService = AnalyticServiceImpl()
}
