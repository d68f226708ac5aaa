/*
 * Renders one DialogItem as a selectable title row: init inflates w_select_title and caches the
 * title, selection-marker and divider views, then setData fills them and wires the click.
 */
package ru.velnevan.app.widgets.select_title.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.widgets.select_title.DialogItem

class SelectTitleWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {

    private var tvTitle: TextView
    private var vSelection: View
    private var vDivider: View

    init {
        LinearLayout.inflate(context, R.layout.w_select_title, this)

        tvTitle = findViewById(R.id.tvTitle)
        vSelection = findViewById(R.id.vSelection)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {

        // Any ItemData other than a DialogItem throws ClassCastException here.
        val listItem = item as DialogItem

        tvTitle.text = listItem.title
        listItem.textColor?.let { textColor ->
            tvTitle.setTextColor(textColor)
        }
        // GONE rather than INVISIBLE, so on an unselected row the marker gives up its space in the
        // layout.
        vSelection.visibility = if (listItem.select) View.VISIBLE else View.GONE
        vDivider.invisibleIf(listItem.isLast)

        // The listener passes the item itself, so the callback can read its id or code and change
        // its mutable select flag.
        setOnClickListener {
            listItem.onClick(listItem)
        }
    }
}
