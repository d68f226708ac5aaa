/*
 * Registers a ViewModel with Koin, with every constructor argument, fileId included, resolved from
 * the container. It also registers FileMetadataToPresModelMapper as a factory, so each request
 * gets a new instance.
 */
package ru.velnevan.app.ui.file.image_viewer

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import ru.velnevan.app.ui.main.files.FileMetadataToPresModelMapper

val fileImageScreenModule = module {
    viewModel {
        ViewModel(
            fileId = get(),
            filesRepository = get(),
            dialogsManager = get(),
            defaultDownloadFileService = get(),
            deleteFilesService = get(),
            fileMetadataToPresModelMapper = get()
        )
    }

    factory { FileMetadataToPresModelMapper() }
}
