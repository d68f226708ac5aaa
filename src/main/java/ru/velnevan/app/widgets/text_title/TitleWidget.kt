/*
 * Inflates w_title into this LinearLayout and binds a TitlePresModel to it: the title text, the
 * divider and arrow visibility from the model's flags, and a row click that passes the model to
 * its own onClick.
 */
package ru.velnevan.app.widgets.text_title

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView

class TitleWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * This must stay above the findViewById properties, because Kotlin runs init blocks and
     * property initializers in declaration order.
     */
    init {
        inflate(context, R.layout.w_title, this)
    }

    private val tvTitle: TextView = findViewById(R.id.tvTitle)
    private val rightArrow: DrImageView = findViewById(R.id.rightArrow)
    private val vDivider: View = findViewById(R.id.vDivider)

    override fun setData(item: ItemData) {
        // Any other ItemData type throws ClassCastException here.
        val data = item as TitlePresModel

        tvTitle.text = data.title
        vDivider.goneIf(data.isLast)
        rightArrow.goneIf(!data.showRightArrow)

        // Each call replaces the previous listener, so a rebound view only triggers the latest
        // model's onClick.
        setOnClickListener {
            data.onClick(data)
        }
    }
}
