/*
 * Koin module that wires the sign-up screen. It builds this package's ViewModel from thirteen
 * dependencies resolved by type. One of them is the mapper registered below.
 */
package ru.velnevan.app.ui.main.sign_up

import org.koin.dsl.module

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.blocks_sign_up.BlocksSignUpRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.stories.repository.StoriesRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.location.LocationService
import ru.velnevan.app.models.services.notifications_service.NotificationsService

/**
 * With createdAtStart = false, Koin builds nothing here at startup, and each definition is created
 * only when it is requested.
 */
val signUpMainFragmentModule = module(createdAtStart = false) {
    factory {
        // Arguments are positional, so the get calls must stay in the constructor's parameter
        // order. Resolving a type that no loaded module defines fails at creation time.
        ViewModel(
            get<MedcardsRepository>(),
            get<TranslationsRepository>(),
            get<UserAuthorizationService>(),
            get<NotificationsService>(),
            get<BlocksSignUpRepository>(),
            get<StoriesRepository>(),
            get<DialogsManager>(),
            get<ProfileRepository>(),
            get<LocationService>(),
            get<ActivateCodeService>(),
            get<FlavorsProvider>(),
            get<AnalyticService>(),
            get<SignUpWidgetMapper>()
        )
    }
    // Because this is a factory, each ViewModel built above gets its own new mapper instance.
    factory { SignUpWidgetMapper() }
}
