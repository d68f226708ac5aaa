package ru.velnevan.app.ui.file.file_editor

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val fileEditorScreenModule = module {
    // Each get() must stay in the same order as the ViewModel constructor parameters.
    viewModel {
        // Arguments: file id, files repository, dialogs manager, edit file service,
        // translations repository, screens manager, metadata mapper
        return@viewModel ViewModel(
            get<Long>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // A factory gives a new mapper instance on every request.
    factory<FileMetadataToPresModelMapper> { FileMetadataToPresModelMapper() }
}
