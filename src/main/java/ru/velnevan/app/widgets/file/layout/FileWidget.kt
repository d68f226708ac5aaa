/*
 * Shows a group of files in one block. init inflates w_layout_file and finds the title view and a
 * ListWidget. setData casts the item to FileData and hands the list widget one FileItem per entry
 * of its list.
 */
package ru.velnevan.app.widgets.file.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.file.FileData
import ru.velnevan.app.widgets.file.item.FileItem

class FileWidget @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs), Widget {

    private lateinit var tvTitle: TranslatableTextDrView
    private lateinit var rvWidget: ListWidget

    init {
        inflate(context, R.layout.w_layout_file, this)
        tvTitle = findViewById(R.id.tvTitle)
        rvWidget = findViewById(R.id.rvWidget)
    }

    override fun setData(item: ItemData) {
        val itemData = item as FileData

        // The explicit WidgetItem type argument makes map return List<WidgetItem> instead of
        // List<FileItem>. Entry order is kept, and an empty list yields an empty list.
        rvWidget.setDataHideProgress(itemData.list.map<_, WidgetItem> {
            FileItem(it)
        })
    }
}
