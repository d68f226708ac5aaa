package ru.velnevan.app.ui.file.file_addition

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val fileAdditionScreenModule = module {
    // Each get() resolves by the type of the constructor parameter in its position.
    viewModel {
        ViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    factory { FileTypeToPresModelMapper() }
    factory { FileModelToPresModelMapper() }
}
