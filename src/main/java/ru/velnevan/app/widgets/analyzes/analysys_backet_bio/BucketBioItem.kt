/*
 * Wraps an AnalysisBasketPresModel with the w_basket_bio layout id, so the same model can be
 * listed under a different layout than BucketItem.
 */
package ru.velnevan.app.widgets.analyzes.analysys_backet_bio

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.analyzes.analysys_backet.AnalysisBasketPresModel

class BucketBioItem(
    override val itemData: AnalysisBasketPresModel
) : WidgetItem {

    override val res: Int
        get() = R.layout.w_basket_bio
}
