/*
 * Turns a FileModel into the ImageMiniPresModel used for the preview. The file and name pass
 * through unchanged, and the extension picks both the icon and the image flag.
 */
package ru.velnevan.app.ui.file.file_addition

import android.webkit.MimeTypeMap
import ru.velnevan.app.models.data.files.FileModel
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.widgets.image.ImageMiniPresModel

class FileModelToPresModelMapper {

    fun map(from: FileModel): ImageMiniPresModel = from.run {
        ImageMiniPresModel(
            file = file,
            iconRes = MimeTypesUtils.getIconForExtension(extension),
            isImage = MimeTypesUtils.isImage(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ),
            title = name
        )
    }

}
