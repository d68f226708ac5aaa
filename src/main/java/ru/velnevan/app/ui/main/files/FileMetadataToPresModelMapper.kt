/*
 * Converts a FileMetadata record into the FilePresModel used to show one file, taking the icon,
 * extension and image flag from the MIME type, a dd.MM.yyyy upload date and a size string from the
 * injected formatter.
 */
package ru.velnevan.app.ui.main.files

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.file.FilePresModel

class FileMetadataToPresModelMapper: KoinComponent {
    /**
     * Resolved lazily through Koin on first access, so the formatter must be registered before map
     * first runs.
     */
    private val fileSizeFormatter: FileSizeFormatter by inject()

    /**
     * isLast stays false unless the caller passes true.
     */
    fun map(from: FileMetadata, isLast: Boolean = false): FilePresModel {
        return FilePresModel(
            id = from.id,
            url = from.url,
            iconRes = MimeTypesUtils.getIconForMimeType(from.mime),
            name = from.title,
            extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
            date = from.uploadedAt.formatTo("dd.MM.yyyy"),
            size = fileSizeFormatter.format(from.size),
            type = from.type?.title ?: "",
            isImage = MimeTypesUtils.isImage(from.mime),
            isLast = isLast,
        )
    }
}
