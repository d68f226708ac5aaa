/*
 * Koin module that builds the splash ViewModel, resolving each of its fourteen constructor
 * arguments by type through get().
 */
package ru.velnevan.app.ui.splash

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val splashScreenModule = module {
    viewModel {
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
