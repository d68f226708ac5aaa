/*
 * Holds one file entry's display values and its flags. selected is the only mutable constructor
 * value, and the two callbacks are assigned after construction.
 */
package ru.velnevan.app.widgets.file

import ru.velnevan.app.base.widgets.ItemData

class FilePresModel(
    val id: Long,
    val url: String,
    val iconRes: Int,
    val name: String,
    val extension: String,
    val date: String,
    val size: String,
    val type: String,
    val isImage: Boolean,
    val isLast: Boolean = false,
    var selected: Boolean = false,
    val showCheck: Boolean = false,
    val showRightArrow: Boolean = false,
) : ItemData {
    /**
     * Row click callback; by default it does nothing.
     */
    var onClick: (FilePresModel) -> Unit = {}
    /**
     * Image click callback, separate from onClick; by default it does nothing.
     */
    var onImageClicked: (FilePresModel) -> Unit = {}
}
