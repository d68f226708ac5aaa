/*
 * Shows one selectable card from R.layout.w_select_card. The constructor inflates it and caches
 * the child views. setData binds a CardPresModel: opacity from enabled, a mark icon from checked,
 * optional subtitle and description, a next marker for nested items, and a divider on every card
 * but the last.
 */
package ru.velnevan.app.widgets.select_card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf

class SelectCardWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), Widget {

    private val cbSelected: ImageView
    private val tvAnswerTitle: TextView
    private val tvSelection: TextView
    private val tvDescription: TextView
    private val vNext: View
    private val vDivider: View

    init {
        LinearLayout.inflate(context, R.layout.w_select_card, this)
        cbSelected = findViewById(R.id.cbSelected)
        tvAnswerTitle = findViewById(R.id.tvAnswerTitle)
        tvSelection = findViewById(R.id.tvSelection)
        tvDescription = findViewById(R.id.tvDescription)
        vNext = findViewById(R.id.vNext)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        item as CardPresModel

        // A disabled card stays visible but is drawn at 0.3 alpha instead of 1.
        alpha = if(item.enabled) ENABLED_ITEM_OPACITY
        else DISABLED_ITEM_OPACITY

        cbSelected.setImageResource(
            if(item.checked) R.drawable.ic_mark_selected
            else R.drawable.ic_mark
        )

        tvAnswerTitle.text = item.title

        tvSelection.text = item.subTitle
        // goneIf receives true for null or "". A subtitle of " " is not empty, so it still shows.
        tvSelection.goneIf(item.subTitle == null || item.subTitle.isEmpty())

        tvDescription.text = item.description
        tvDescription.goneIf(item.description == null || item.description.isEmpty())

        vNext.goneIf(!item.hasNestedItems)

        vDivider.goneIf(item.isLast)

        // Replaced on each bind. enabled is read at click time, so a later change to item.enabled
        // takes effect without another setData call.
        setOnClickListener {
            if(item.enabled) item.onClick(item)
        }
    }

    companion object {
        private const val ENABLED_ITEM_OPACITY = 1f
        private const val DISABLED_ITEM_OPACITY = 0.3f
    }

}
