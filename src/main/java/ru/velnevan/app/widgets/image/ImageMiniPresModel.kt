/*
 * Holds a file, its icon, an image flag, a title and a click callback.
 */
package ru.velnevan.app.widgets.image

import java.io.File

import ru.velnevan.app.base.widgets.ItemData

class ImageMiniPresModel(
    val file: File,
    val iconRes: Int,
    val isImage: Boolean,
    val title: String
) : ItemData {
    var onClick: (ImageMiniPresModel) -> Unit = {}
}
