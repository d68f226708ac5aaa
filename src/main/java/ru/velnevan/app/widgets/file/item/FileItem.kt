/*
 * Pairs one FilePresModel with the w_item_file layout resource for display.
 */
package ru.velnevan.app.widgets.file.item

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.file.FilePresModel

class FileItem(
        override val itemData: FilePresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_file
}
