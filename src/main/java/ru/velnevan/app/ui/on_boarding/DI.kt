/*
 * Declares the Koin module for the on-boarding screen: the view model pulls two repositories, the
 * flavor provider, the watch service and the banner mapper from the container, and the mapper is a
 * factory binding, built anew on each lookup.
 */
package ru.velnevan.app.ui.on_boarding

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.models.data.on_boarding.repository.OnBoardingRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService

val onBoardingScreenModule = module {
    viewModel {
        val translationsRepository: TranslationsRepository = get()
        val flavorsProvider: FlavorsProvider = get()
        val mapper: OnBoardingBannerToPresModelMapper = get()
        val onBoardingRepository: OnBoardingRepository = get()
        val watchOnBoardingService: WatchOnBoardingService = get()
        // These arguments are positional, so their order must match the ViewModel constructor.
        ViewModel(onBoardingRepository, watchOnBoardingService, flavorsProvider, translationsRepository, mapper)
    }

    factory { OnBoardingBannerToPresModelMapper() }
}
