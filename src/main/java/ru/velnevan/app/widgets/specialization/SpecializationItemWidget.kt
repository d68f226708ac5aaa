/*
 * Pairs a SpecializationPresModel with the layout resource that renders one specialization row.
 */
package ru.velnevan.app.widgets.specialization

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class SpecializationItemWidget(
    override val itemData: SpecializationPresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_specialization
}
