/*
 * Inflates the analysis layout and fills its nested ListWidget from an AnalyzesData. setData wraps
 * each title model as an AnalysisTitleItem and passes the list on.
 */
package ru.velnevan.app.widgets.analyzes.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.analyzes.analysis_title.AnalysisTitleItem

class AnalysisWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * This must come before the findViewById fields below, because initializers run in declaration
     * order.
     */
    init {
        inflate(context, R.layout.w_analysis, this)
    }

    private val tvTitle = findViewById<TranslatableTextDrView>(R.id.tvTitle)
    private val rvWidget = findViewById<ListWidget>(R.id.rvWidget)

    /**
     * Throws ClassCastException unless item is an AnalyzesData.
     */
    override fun setData(item: ItemData) {
        val data = item as AnalyzesData
        val items = mutableListOf<WidgetItem>()
        // Keeps the input order. An empty list produces an empty widget list.
        data.list.forEach { i ->
            items.add(AnalysisTitleItem(i))
        }
        rvWidget.setDataHideProgress(items)
    }

}
