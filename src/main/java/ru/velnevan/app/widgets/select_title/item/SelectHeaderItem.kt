/*
 * Renders one DialogItem as a tappable header row: init inflates w_select_header and caches the
 * title and divider views, then setData fills them from the item and wires the click.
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

class SelectHeaderItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {

    private var tvItem: TextView
    private var vDivider: View

    init {
        LinearLayout.inflate(context, R.layout.w_select_header, this)

        tvItem = findViewById(R.id.tvItem)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {

        // Any ItemData other than a DialogItem throws ClassCastException here.
        val listItem = item as DialogItem

        tvItem.text = listItem.title
        // A null colour skips this call, so the text keeps whatever colour the view already had,
        // including one from an earlier setData.
        listItem.textColor?.let { textColor ->
            tvItem.setTextColor(textColor)
        }
        vDivider.invisibleIf(listItem.isLast)

        // Each call replaces the previous listener, so a tap reports the most recently bound item.
        setOnClickListener {
            listItem.onClick(listItem)
        }
    }
}
