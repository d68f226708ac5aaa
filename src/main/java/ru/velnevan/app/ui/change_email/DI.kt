/*
 * Registers the change-email ViewModel in Koin, resolving its three arguments by type.
 */
package ru.velnevan.app.ui.change_email

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val changeEmailScreenModule = module {
    viewModel { ViewModel(get(), get(), get()) }
}
