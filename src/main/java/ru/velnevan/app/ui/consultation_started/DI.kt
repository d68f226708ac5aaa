/*
 * Koin module that builds a new consultation-started ViewModel and its mapper each time one is
 * requested.
 */
package ru.velnevan.app.ui.consultation_started

import org.koin.dsl.module

val consultationStartedPopupModule = module {
    // Koin resolves each of the seven constructor arguments by type.
    factory {
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    factory { ConsultationStartedToPresModelMapper() }
}
