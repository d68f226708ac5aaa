/*
 * Builds TranslateServiceImpl for the services layer. Each of its three constructor arguments is
 * resolved from the scope by its inferred type, and injection parameters are ignored.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.translate.TranslateService
import ru.velnevan.app.models.services.translate.TranslateServiceImpl

internal object TranslateServiceDefinition : (Scope, ParametersHolder) -> TranslateService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TranslateService {
        return TranslateServiceImpl(scope.get(), scope.get(), scope.get())
    }
}
