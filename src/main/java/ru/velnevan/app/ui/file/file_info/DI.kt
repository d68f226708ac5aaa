/*
 * Registers a Koin module that builds the file info screen's ViewModel and its metadata mapper
 * anew on every request, pulling repositories, dialogs and file services from the container.
 */
package ru.velnevan.app.ui.file.file_info

import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.files.EditFileService

val fileInfoScreenModule = module {

    factory<ViewModel> {
        ViewModel(
            fileId = get(),
            filesRepository = get<FilesRepository>(),
            dialogsManager = get<DialogsManager>(),
            defaultDownloadFileService = get<DefaultDownloadFileService>(),
            editFileService = get<EditFileService>(),
            fileMetadataToPresModelMapper = get(),
        )
    }

    // Satisfies the ViewModel's untyped mapper lookup above.
    factory<FileMetadataToPresModelMapper> {
        FileMetadataToPresModelMapper()
    }
}
