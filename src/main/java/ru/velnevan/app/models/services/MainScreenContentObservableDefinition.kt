/*
 * Exposes the main-screen content service under its observable interface. Nothing new is
 * constructed: the scope is asked for the MainScreenContentServiceImpl.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentObservable
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentServiceImpl

internal object MainScreenContentObservableDefinition :
    Function2<Scope, ParametersHolder, MainScreenContentObservable> {
    override fun invoke(scope: Scope, params: ParametersHolder): MainScreenContentObservable {
        // Callers of the observable get whatever instance the impl's own registration yields. That
        // object is shared only if that registration is a single.
        return scope.get<MainScreenContentServiceImpl>()
    }
}
