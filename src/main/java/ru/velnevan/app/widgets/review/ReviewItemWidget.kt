/*
 * Pairs a ReviewPresModel with the w_item_review layout as a list item.
 */
package ru.velnevan.app.widgets.review

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ReviewItemWidget(
    override val itemData: ReviewPresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_review
}
