/*
 * Builds the language-change service as a Koin definition, handing it four repositories that are
 * looked up in the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.change_language.ChangeLanguageService
import ru.velnevan.app.models.services.change_language.ChangeLanguageServiceImpl

internal object ChangeLanguageServiceDefinition :
    Function2<Scope, ParametersHolder, ChangeLanguageService> {
    override fun invoke(scope: Scope, params: ParametersHolder): ChangeLanguageService {
        // Each repository is resolved by the type of its constructor parameter. If any one of them
        // is not registered, scope.get throws and the service is not created.
        return ChangeLanguageServiceImpl(
            localeRepository = scope.get(),
            translationsRepository = scope.get(),
            countriesRepository = scope.get(),
            supportPhonesRepository = scope.get()
        )
    }
}
