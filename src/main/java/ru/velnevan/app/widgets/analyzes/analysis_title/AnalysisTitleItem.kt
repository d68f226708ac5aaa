/*
 * Pairs an AnalysisTitlePresModel with a layout resource id so the title can be shown as a generic
 * WidgetItem.
 */
package ru.velnevan.app.widgets.analyzes.analysis_title

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class AnalysisTitleItem(override val itemData: AnalysisTitlePresModel): WidgetItem {

    override val res: Int
        get() = R.layout.w_item_analysis_title
}
