package ru.velnevan.app.ui.file.file_info

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.MimeTypesUtils

class FileMetadataToPresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * Missing values get defaults: "tmp" when the MIME type maps to no extension, and an empty
     * type when none is set. The upload date includes the time.
     */
    fun map(from: FileMetadata) = FilePresModel(
        id = from.id,
        url = from.url,
        name = from.title,
        extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
        iconRes = MimeTypesUtils.getIconForMimeType(from.mime),
        date = dateTimeFormatter.toHumanReadableFormat(from.uploadedAt, showTime = true),
        type = from.type?.title ?: "",
        isImage = MimeTypesUtils.isImage(from.mime)
    )
}
