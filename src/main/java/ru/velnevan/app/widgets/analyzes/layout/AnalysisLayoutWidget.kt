/*
 * Pairs an AnalyzesData with the l_widget_analyzes layout resource as a list entry.
 */
package ru.velnevan.app.widgets.analyzes.layout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class AnalysisLayoutWidget(override val itemData: AnalyzesData) : WidgetItem {

    override val res: Int
        get() = R.layout.l_widget_analyzes

}
