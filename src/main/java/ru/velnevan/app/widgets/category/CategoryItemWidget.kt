/*
 * Declares the category item that pairs a CategoryPresModel with its layout resource.
 */
package ru.velnevan.app.widgets.category

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class CategoryItemWidget(override val itemData: CategoryPresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_category
}
