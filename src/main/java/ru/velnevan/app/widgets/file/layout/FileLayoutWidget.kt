/*
 * Pairs a FileData with the w_layout_item_file layout resource for display.
 */
package ru.velnevan.app.widgets.file.layout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.file.FileData

class FileLayoutWidget(
        override val itemData: FileData
) : WidgetItem {
    override val res: Int = R.layout.w_layout_item_file
}
