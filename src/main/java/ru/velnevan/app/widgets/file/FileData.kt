/*
 * Wraps a list of FilePresModel as a single ItemData.
 */
package ru.velnevan.app.widgets.file

import ru.velnevan.app.base.widgets.ItemData

class FileData(
    val list: List<FilePresModel>,
) : ItemData
