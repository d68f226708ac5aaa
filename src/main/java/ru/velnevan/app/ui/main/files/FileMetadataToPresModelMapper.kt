package ru.velnevan.app.ui.main.files

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.file.FilePresModel

class FileMetadataToPresModelMapper: KoinComponent {
    private val fileSizeFormatter: FileSizeFormatter by inject()

    /**
     * Each file maps to an enabled item, and isLast stays false unless the caller passes true.
     */
    fun map(from: FileMetadata, isLast: Boolean = false): FilePresModel {
        return FilePresModel(
            id = from.id,
            url = from.url,
            icon = MimeTypesUtils.getIconForMimeType(from.mime),
            title = from.title,
            extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
            date = formatTo(from.uploadedAt, "dd.MM.yyyy"),
            size = fileSizeFormatter.format(from.size),
            type = from.type?.title ?: "",
            isImage = MimeTypesUtils.isImage(from.mime),
            isLast = isLast,
            isEnabled = true,
        )
    }
}
