/*
 * Koin bindings for the lock-screen call screen: its ViewModel with seven resolved dependencies,
 * and a mapper.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lockScreenIncomingCallActivityModule = module {
    viewModel { ViewModel(get(), get(), get(), get(), get(), get(), get()) }
    factory { IncomingCallPresModelMapper() }
}
