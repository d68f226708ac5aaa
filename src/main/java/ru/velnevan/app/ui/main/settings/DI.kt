/*
 * Registers the profile tab's view model and six mapper factories with Koin. Each get() resolves
 * by the type of the constructor parameter it fills, so each of those types needs a binding in the
 * loaded modules, or creating the view model throws.
 */
package ru.velnevan.app.ui.main.settings

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module for the profile (settings) tab. The services and repositories come from other
 * modules, which must be loaded too; the mappers are built anew for each view model.
 */
val settingsMainFragmentModule = module {

    // Koin's viewModel keeps one instance per owner, so the screen gets the same view model back
    // after a configuration change.
    viewModel {
        // Named arguments tie each get() to its own parameter, so reordering the constructor does
        // not break this call.
        ViewModel(
            profileService = get(),
            productService = get(),
            confirmPhoneService = get(),
            activateCodeService = get(),
            profileRepository = get(),
            dialogsManager = get(),
            userAuthorizationService = get(),
            flavorsProvider = get(),
            showSupportPhonesService = get(),
            hostsRepository = get(),
            timezoneRepository = get(),
            partnerRepository = get(),
            translationsRepository = get(),
            medcardsRepository = get(),
            createMedcardService = get(),
            deleteMedcardService = get(),
            changeMedcardPhotoService = get(),
            newsletterRepository = get(),
            profileMapper = get(),
            profileProductMapper = get(),
            profileTimezoneMapper = get(),
            profilePartnerMapper = get(),
            profileMedcardToPresModelMapper = get(),
            profileNewsletter = get()
        )
    }
    // A factory builds a new mapper on every get(), so no mapper instance is shared.
    factory { ProfileToPresModelMapper() }
    factory { ProfileProductToPresModelMapper() }
    factory { ProfileTimezoneToPresModelMapper() }
    factory { ProfileClinicToPresModelMapper() }
    factory { ProfileMedcardPresModelMapper() }
    factory { ProfileNewsletterPresModelMapper() }
}
