/*
 * Koin module giving the screen's view model four injected dependencies and a new mapper on each
 * lookup.
 */
package ru.velnevan.app.ui.all_specializations

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val allSpecializationsScreenModule = module {
    viewModel { ViewModel(get(), get(), get(), get()) }
    factory { SpecializationsToPresModelMapper() }
}
