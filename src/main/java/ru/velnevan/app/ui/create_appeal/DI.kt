/*
 * Registers the screen's ViewModel in Koin and resolves its three constructor arguments.
 */
package ru.velnevan.app.ui.create_appeal

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val createAppealScreenModule = module {
    viewModel { ViewModel(get(), get(), get()) }
}
