/*
 * Koin definition that builds EsiaRegistrationServiceImpl on top of the UserAuthorizationService
 * resolved from the same scope. Building it therefore also requires every dependency that
 * UserAuthorizationServiceDefinition resolves.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.registration.EsiaRegistrationService
import ru.velnevan.app.models.services.registration.EsiaRegistrationServiceImpl

internal object EsiaRegistrationServiceDefinition : Function2<Scope, ParametersHolder, EsiaRegistrationService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): EsiaRegistrationService {
    return EsiaRegistrationServiceImpl(scope.get<UserAuthorizationService>())
  }
}
