/*
 * Registers a Koin module that builds the login code ViewModel, resolving five constructor
 * dependencies with get.
 */
package ru.velnevan.app.ui.login.code

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginCodeScreenModule = module {

    viewModel { params ->
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
