/*
 * Koin module that builds a new ViewModel, with six injected dependencies, and a new mapper on
 * each request.
 */
package ru.velnevan.app.ui.doctor

import org.koin.dsl.module

val doctorScreenModule = module {
    factory {
        ViewModel(get(), get(), get(), get(), get(), get())
    }
    factory { DoctorToPresModelMapper() }
}
