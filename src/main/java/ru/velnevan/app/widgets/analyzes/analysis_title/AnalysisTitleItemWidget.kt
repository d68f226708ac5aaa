/*
 * Inflates a title row into this LinearLayout and fills its text view from an
 * AnalysisTitlePresModel. The view lookup runs once in init, so setData only copies data and can
 * be called again when the view is reused.
 */
package ru.velnevan.app.widgets.analyzes.analysis_title

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.TranslatableTextDrView

class AnalysisTitleItemWidget @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : LinearLayout(context, attr), Widget {

    private val tvTitle: TranslatableTextDrView

    init {
        // The layout must be inflated before findViewById, or the lookup has nothing to find.
        inflate(context, R.layout.w_analysis_title_item, this)
        tvTitle = findViewById(R.id.tvTitle)
    }

    /**
     * The item must be an AnalysisTitlePresModel: the cast throws ClassCastException otherwise,
     * and after it item is smart-cast, so title reads without another cast.
     */
    override fun setData(item: ItemData) {
        item as AnalysisTitlePresModel

        tvTitle.text = item.title
    }
}
