/*
 * Inflates a description layout into this LinearLayout and fills its four text views from a
 * DescriptionPresModel. The inflate must finish before the lookups, since findViewById only finds
 * views that are already added. setData then copies title, bioTitle and term with setText and
 * sends description through setHtmlText instead.
 */
package ru.velnevan.app.widgets.analyzes.description

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.views.TranslatableTextDrView

class DescriptionWidget : LinearLayout, Widget {

    private val tvTitle: TranslatableTextDrView
    private val tvBioTitle: TranslatableTextDrView
    private val tvTerm: TranslatableTextDrView
    private val tvDescription: TranslatableTextDrView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.w_analysis_description, this)

        tvTitle = findViewById(R.id.tvTitle)
        tvBioTitle = findViewById(R.id.tvBioTitle)
        tvTerm = findViewById(R.id.tvTerm)
        tvDescription = findViewById(R.id.tvDescription)
    }

    /**
     * Any ItemData other than DescriptionPresModel makes the cast throw ClassCastException.
     */
    override fun setData(item: ItemData) {
        (item as DescriptionPresModel).let {
            tvTitle.setText(it.title)
            tvBioTitle.setText(it.bioTitle)
            tvTerm.setText(it.term)
            tvDescription.setHtmlText(it.description)
        }
    }
}
