/*
 * Koin factories give every injection a fresh ViewModel, its six dependencies resolved by type,
 * and mapper.
 */
package ru.velnevan.app.ui.main.medcards

import org.koin.dsl.module

val medcardsScreenModule = module {

    factory {
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory {
        MedcardToPresModelMapper()
    }
}
