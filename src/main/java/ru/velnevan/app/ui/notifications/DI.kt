/*
 * Declares the Koin module for the notifications screen. Its ViewModel gets five dependencies from
 * the container, plus a mapper that this same module supplies. Koin resolves each get when the
 * ViewModel is built, so a missing definition fails at that point.
 */
package ru.velnevan.app.ui.notifications

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.notifications_service.NotificationsService

val notificationsScreenModule = module {
    // Registered with viewModel so it is scoped to the Android ViewModel lifecycle and survives
    // configuration changes.
    viewModel {
        ViewModel(
            notificationsRepository = get<NotificationsRepository>(),
            notificationsToPresModelMapper = get<NotificationsToPresModelMapper>(),
            loginByPhoneService = get<LoginByPhoneService>(),
            notificationsService = get<NotificationsService>(),
            translationsRepository = get<TranslationsRepository>(),
            userAuthorizationService = get<UserAuthorizationService>()
        )
    }

    // As a factory, a new mapper is built on every resolution.
    factory { NotificationsToPresModelMapper() }
}
