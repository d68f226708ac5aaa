/*
 * Koin factories: each injection builds a new ViewModel from six resolved dependencies, plus a
 * mapper.
 */
package ru.velnevan.app.ui.specialization

import org.koin.dsl.module

val specializationScreenModule = module {
    factory {
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    factory {
        SpecializationsToPresModelMapper()
    }
}
