/*
 * Pairs a LaboratoryPresModel with the w_item_laboratory layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.laboratory

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class LaboratoryItem(override val itemData: LaboratoryPresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_laboratory
}
