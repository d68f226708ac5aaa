/*
 * Builds the phone-login service for Koin. invoke pulls five dependencies from the scope, in the
 * constructor's order, and hands them to LoginByPhoneServiceImpl. The parameters holder is never
 * read.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.login.LoginByPhoneServiceImpl

internal object LoginByPhoneServiceDefinition : Function2<Scope, ParametersHolder, LoginByPhoneService> {
  /**
   * Only docApi is taken from ApiProvider. Every other argument must be bound in a loaded module,
   * or get throws and no instance is built.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): LoginByPhoneService {
    // Receives the same UserAuthorizationService singleton as EsiaRegistrationService. The first
    // lookup here may therefore construct the whole authorization dependency chain.
    return LoginByPhoneServiceImpl(
      scope.get<ApiProvider>().docApi,
      scope.get<UserAuthorizationService>(),
      scope.get<ProfileRepository>(),
      scope.get<ShopRepository>(),
      scope.get<ChatAssistantRepository>()
    )
  }
}
