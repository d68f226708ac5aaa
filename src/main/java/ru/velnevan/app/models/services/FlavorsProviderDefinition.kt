/*
 * Koin definition that creates a FlavorsProviderImpl with no arguments. It can supply the
 * FlavorsProvider that DeepLinkResolverDefinition asks the scope for.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.flavors.FlavorsProviderImpl

internal object FlavorsProviderDefinition : Function2<Scope, ParametersHolder, FlavorsProvider> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): FlavorsProvider {
    return FlavorsProviderImpl()
  }
}
