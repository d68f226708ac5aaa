/*
 * Pairs a SpecialistPresModel with the layout resource that renders one specialist row.
 */
package ru.velnevan.app.widgets.specialist

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class SpecialistItemWidget(
    override val itemData: SpecialistPresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_specialist
}
