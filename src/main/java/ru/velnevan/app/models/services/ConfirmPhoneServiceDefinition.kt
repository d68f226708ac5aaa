/*
 * Koin definition that builds a ConfirmPhoneService. It resolves ApiProvider and ProfileRepository
 * from the scope, then hands the provider's docApi and the repository to ConfirmPhoneServiceImpl.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneServiceImpl

internal object ConfirmPhoneServiceDefinition : Function2<Scope, ParametersHolder, ConfirmPhoneService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ConfirmPhoneService {
    // Each scope.get fails if the scope cannot find a definition for that type.
    return ConfirmPhoneServiceImpl(scope.get<ApiProvider>().docApi, scope.get<ProfileRepository>())
  }
}
