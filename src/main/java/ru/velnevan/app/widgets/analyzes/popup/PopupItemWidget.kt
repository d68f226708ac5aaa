/*
 * Wraps a LaboratoryPresModel as a WidgetItem tied to the w_popup_item layout resource.
 */
package ru.velnevan.app.widgets.analyzes.popup

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel

class PopupItemWidget(
        override val itemData: LaboratoryPresModel
) : WidgetItem {
    override val res = R.layout.w_popup_item
}
