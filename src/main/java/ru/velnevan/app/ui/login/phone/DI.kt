/*
 * Registers a Koin factory that builds a new ViewModel on each request, resolving all seven of its
 * services from the container.
 */
package ru.velnevan.app.ui.login.phone

import org.koin.dsl.module

val loginPhoneScreenModule = module {

    factory {
        ViewModel(
                loginByPhoneService = get(),
                dialogsManager = get(),
                countriesRepository = get(),
                localeRepository = get(),
                changeLanguageService = get(),
                showSupportPhonesService = get(),
                flavorsProvider = get()
        )
    }

}
