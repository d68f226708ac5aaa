/*
 * Registers the host-selection ViewModel with Koin, which resolves its three dependencies.
 */
package ru.velnevan.app.ui.debug.select_host

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val selectHostDebugScreenModule = module {
    viewModel { ViewModel(get(), get(), get()) }
}
