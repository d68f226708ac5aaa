/*
 * Pairs a LaboratoryPresModel with the w_laboratory_list_item layout resource as a list entry.
 */
package ru.velnevan.app.widgets.analyzes.laboratory

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class LaboratoryItemWidget(override val itemData: LaboratoryPresModel) : WidgetItem {

    override val res: Int
        get() = R.layout.w_laboratory_list_item

}
