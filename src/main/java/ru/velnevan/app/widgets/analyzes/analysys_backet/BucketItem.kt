/*
 * Wraps an AnalysisBasketPresModel with the w_basket_analyses layout id for the generic widget
 * list.
 */
package ru.velnevan.app.widgets.analyzes.analysys_backet

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class BucketItem(
    override val itemData: AnalysisBasketPresModel
) : WidgetItem {

    override val res: Int
        get() = R.layout.w_basket_analyses
}
