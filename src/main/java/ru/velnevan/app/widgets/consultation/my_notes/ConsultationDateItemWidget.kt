/*
 * Shows a date header. init inflates i_consultation_date_widget and caches its tvDate view, and
 * setData copies the ConsultationDateData string into that view.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class ConsultationDateItemWidget(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), Widget {

    private lateinit var text: TranslatableTextDrView

    init {
        inflate(context, R.layout.i_consultation_date_widget, this)
        text = findViewById(R.id.tvDate)
    }

    override fun setData(item: ItemData) {
        // Any other ItemData throws ClassCastException here.
        item as ConsultationDateData
        text.text = item.data
    }
}
