/*
 * Koin definition that builds UserAuthorizationServiceImpl from the Android context plus eleven
 * values resolved from the scope. These are the pin-code, onboarding, appointment-observer and
 * notifications services; the profile, theme, translations, notifications, shop and chat-assistant
 * repositories; and the ApiProvider's docApi. EsiaRegistrationServiceDefinition resolves the
 * result of this definition.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationServiceImpl
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.pin_code.PinCodeService

internal object UserAuthorizationServiceDefinition : Function2<Scope, ParametersHolder, UserAuthorizationService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthorizationService {
    // Arguments are positional and must follow the constructor's order. Each get resolves when
    // this call runs, so a missing definition surfaces when UserAuthorizationService is first
    // built, including when it is built for EsiaRegistrationService.
    return UserAuthorizationServiceImpl(
      scope.androidContext(),
      scope.get<PinCodeService>(),
      scope.get<WatchOnBoardingService>(),
      scope.get<ProfileRepository>(),
      scope.get<ThemeRepository>(),
      scope.get<TranslationsRepository>(),
      scope.get<ApiProvider>().docApi,
      scope.get<NotificationsRepository>(),
      scope.get<AppointmentObserverService>(),
      scope.get<ShopRepository>(),
      scope.get<ChatAssistantRepository>(),
      scope.get<NotificationsService>()
    )
  }
}
