package ru.velnevan.app.models.services

import org.koin.core.module.Module
import org.koin.dsl.module
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.deep_links.DeepLinksHandler
import ru.velnevan.app.models.services.deeplinks.DeepLinkResolver
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentServiceImpl
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService
import ru.velnevan.app.models.services.registration.EsiaRegistrationService

/**
 * Every binding here is a Koin single, built on first lookup and then reused. Lookups run only
 * when an instance is created, so declaration order does not matter.
 */
val servicesModule: Module = module {
    // Registered under the concrete type so the interface binding below can point at it.
    single<MainScreenContentServiceImpl>(definition = ServicesModuleDefinition1)
    // Resolves to the same object as the concrete binding above. A separate factory here would
    // create a second, independent instance.
    single<MainScreenContentService> { get<MainScreenContentServiceImpl>() }

    //LikeDoctorService
    single<LikeDoctorService>(definition = ServicesModuleDefinition12)

    //ConfirmPhoneService
    single<ConfirmPhoneService>(definition = ServicesModuleDefinition17)

    //LoginByPhoneService
    single<LoginByPhoneService>(definition = ServicesModuleDefinition18)

    //EsiaRegistrationService
    single<EsiaRegistrationService>(definition = ServicesModuleDefinition10)

    //CallService
    single<CallService>(definition = ServicesModuleDefinition14)

    //DeepLinkResolver
    single<DeepLinkResolver>(definition = ServicesModuleDefinition19)

    //DeepLinksHandler
    single<DeepLinksHandler>(definition = ServicesModuleDefinition16)

    //RateCompleteConsultationService
    single<RateCompleteConsultationService>(definition = ServicesModuleDefinition15)

    //UserAuthorizationService
    single<UserAuthorizationService>(definition = ServicesModuleDefinition13)

    //StartActivitiesManager
    single<StartActivitiesManager>(definition = ServicesModuleDefinition11)

    //FlavorsProvider
    single<FlavorsProvider>(definition = ServicesModuleDefinition20)
}
