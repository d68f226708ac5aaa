package ru.velnevan.app.ui.file.file_info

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

    /**
     * Missing values get defaults: "tmp" when the MIME type maps to no extension, and an empty
     * type when none is set. The upload date is always given in full.
     */
    fun map(from: FileMetadata) = FilePresModel(
        id = from.id,
        url = from.url,
        name = from.title,
        extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
        iconRes = MimeTypesUtils.getIconForMimeType(from.mime),
        date = dateTimeFormatter.toHumanReadableFormat(from.uploadedAt, alwaysFullFormat = true),
        size = fileSizeFormatter.format(from.size),
        type = from.type?.title ?: "",
        isImage = MimeTypesUtils.isImage(from.mime)
    )
}
