/*
 * Registers a Koin factory for the details screen's view model with four injected dependencies.
 */
package ru.velnevan.app.ui.documents.details

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val documentDetailsScreenModule: Module = module {
    viewModel {
        ViewModel(get(), get(), get(), get())
    }
}
