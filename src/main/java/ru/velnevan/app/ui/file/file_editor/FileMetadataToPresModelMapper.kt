/*
 * Turns a FileMetadata record into the FilePresModel that the file widget shows. It formats size
 * and upload date through two formatters that Koin injects lazily, and takes the icon, extension
 * and image flag from the MIME type.
 */
package ru.velnevan.app.ui.file.file_editor

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.widgets.file.FilePresModel

class FileMetadataToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val fileSizeFormatter: FileSizeFormatter by inject()

    fun map(from: FileMetadata): FilePresModel {
        return FilePresModel(
            id = from.id,
            url = from.url,
            name = from.title,
            iconRes = MimeTypesUtils.getIconForMimeType(from.mime),
            size = fileSizeFormatter.format(from.size),
            extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
            date = dateTimeFormatter.toHumanReadableFormat(from.uploadedAt, true),
            type = from.type?.title ?: "",
            isImage = MimeTypesUtils.isImage(from.mime)
        )
    }

}
