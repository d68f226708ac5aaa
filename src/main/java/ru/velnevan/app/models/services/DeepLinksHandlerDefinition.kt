/*
 * Koin definition that builds a DeepLinksHandlerImpl around the Android Context registered with
 * Koin. It takes nothing else from the scope or the parameters.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.deep_links.DeepLinksHandler
import ru.velnevan.app.models.services.deep_links.DeepLinksHandlerImpl

internal object DeepLinksHandlerDefinition : Function2<Scope, ParametersHolder, DeepLinksHandler> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): DeepLinksHandler {
    // androidContext() only works if Koin was started with an Android context.
    return DeepLinksHandlerImpl(scope.androidContext())
  }
}
