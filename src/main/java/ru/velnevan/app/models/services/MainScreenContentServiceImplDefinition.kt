/*
 * Koin definition that returns a new MainScreenContentServiceImpl. Unlike the interface-typed
 * definitions beside it, its declared result type is the implementation class itself.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentServiceImpl

internal object MainScreenContentServiceImplDefinition : Function2<Scope, ParametersHolder, MainScreenContentServiceImpl> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): MainScreenContentServiceImpl {
    return MainScreenContentServiceImpl()
  }
}
