/*
 * Builds the display model for one file in a pickable list from its metadata, taking the icon,
 * extension and image flag from the MIME type and formatting the date and size.
 */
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
     * Injected lazily by Koin, so a FileSizeFormatter must be registered before the first map
     * call.
     */
    private val fileSizeFormatter: FileSizeFormatter by inject()

    /**
     * Marks the item selected when its id is in selectedFileIds, and showCheck is always true. The
     * extension falls back to "tmp" when the MIME type has none, and the type title falls back to
     * an empty string.
     */
    fun map(
        from: FileMetadata,
        selectedFileIds: List<Long>,
        isLast: Boolean = false
    ) = FilePresModel(
        id = from.id,
        name = from.title,
        url = from.url,
        iconRes = MimeTypesUtils.getIconForMimeType(from.mime),
        extension = MimeTypesUtils.getExtensionsForMimeType(from.mime) ?: "tmp",
        date = from.uploadedAt.formatTo("dd.MM.yyyy"),
        size = fileSizeFormatter.format(from.size),
        type = from.type?.title ?: "",
        isImage = MimeTypesUtils.isImage(from.mime),
        isLast = isLast,
        selected = selectedFileIds.contains(from.id),
        showCheck = true
    )
}
