/*
 * Koin module that creates a new ViewModel and a new mapper on every request.
 */
package ru.velnevan.app.ui.events_list

import org.koin.dsl.module

val eventsListScreenModule = module {
    factory {
        ViewModel(get(), get(), get())
    }
    factory {
        ConsultationsToPresModelMapper()
    }
}
