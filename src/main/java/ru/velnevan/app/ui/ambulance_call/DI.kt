/*
 * Registers the ambulance call view model with Koin, injecting both dependencies.
 */
package ru.velnevan.app.ui.ambulance_call

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val ambulanceCallPopupScreenModule = module {
    viewModel { ViewModel(get(), get()) }
}
