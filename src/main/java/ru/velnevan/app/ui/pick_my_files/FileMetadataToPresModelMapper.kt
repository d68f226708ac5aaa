package ru.velnevan.app.ui.pick_my_files

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.services.formatter.FileSizeFormatter
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.file.FilePresModel

class FileMetadataToPresModelMapper : KoinComponent {

    /**
     * Koin resolves this lazily, on the first map call.
     */
    private val fileSizeFormatter: FileSizeFormatter by inject()

    /**
     * A file is selected when its id is in selectedFileIds, and selection is always enabled.
     */
    fun map(
        from: FileMetadata,
        selectedFileIds: List<Long>,
        isLast: Boolean = false
    ) = FilePresModel(
        id = from.id,
        title = from.title,
        imageUrl = from.url,
        imageResId = MimeTypesUtils.getIconForMimeType(from.mime),
        extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
        loadDate = from.uploadedAt.formatTo("dd.MM.yyyy"),
        fileSize = fileSizeFormatter.format(from.size),
        docType = from.type?.title ?: "",
        isImage = MimeTypesUtils.isImage(from.mime),
        isLastItem = isLast,
        isSelected = selectedFileIds.contains(from.id),
        isSelectedEnabled = true
    )
}
