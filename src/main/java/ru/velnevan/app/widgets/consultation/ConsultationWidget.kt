/*
 * Shows one consultation row. init inflates w_consultation and caches its title, date and divider
 * views, and setData then fills them from a ConsultationPresModel.
 */
package ru.velnevan.app.widgets.consultation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf

class ConsultationWidget(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), Widget {

    private var tvTitle: TextView
    private var tvDate: TextView
    private var vDivider: View

    init {
        inflate(context, R.layout.w_consultation, this)
        tvTitle = findViewById(R.id.tvTitle)
        tvDate = findViewById(R.id.tvDate)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        // Any other ItemData throws ClassCastException here; after the cast, item is smart-cast
        // for the lines below.
        item as ConsultationPresModel
        tvTitle.text = item.title
        tvDate.text = item.date
        vDivider.goneIf(item.isLast)
        // The listener is replaced on every call, so the row always reports the model it was last
        // bound to.
        setOnClickListener { item.onClick(item) }
    }
}
