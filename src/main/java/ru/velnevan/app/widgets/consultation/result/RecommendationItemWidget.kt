/*
 * Pairs a Recommendation with its row layout for generic item lists.
 */
package ru.velnevan.app.widgets.consultation.result

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class RecommendationItemWidget(override val itemData: Recommendation) : WidgetItem {

    /**
     * Layout resource that this row is inflated from.
     */
    override val res: Int = R.layout.w_item_recommendation

}
