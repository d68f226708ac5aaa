/*
 * Binds an AnalysisPresModel to the w_item_analysis layout for the widget list.
 */
package ru.velnevan.app.widgets.analyzes.analysis

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class AnalysisItemWidget(override val itemData: AnalysisPresModel) : WidgetItem {
    override val res: Int
        get() = R.layout.w_item_analysis
}
