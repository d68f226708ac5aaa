/*
 * Inflates w_three_title into this LinearLayout and copies a ThreeTitlePresModel's title,
 * available and used texts into three TextViews.
 */
package ru.velnevan.app.widgets.tree_title

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget

class ThreeTitleWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * This runs before the findViewById initializers below, so they can find the inflated child
     * views.
     */
    init {
        inflate(context, R.layout.w_three_title, this)
    }

    private val tvTitle: TextView = findViewById(R.id.tvTitle)
    private val tvAvailable: TextView = findViewById(R.id.tvAvailable)
    private val tvUsed: TextView = findViewById(R.id.tvUsed)

    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException here.
        val data = item as ThreeTitlePresModel

        tvTitle.text = data.title
        // SpannableString values keep their styling spans when set as TextView text.
        tvAvailable.text = data.available
        tvUsed.text = data.used
    }
}
