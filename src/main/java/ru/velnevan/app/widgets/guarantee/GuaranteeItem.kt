/*
 * Pairs a GuaranteePresModel with the w_item_guarantee layout resource for display.
 */
package ru.velnevan.app.widgets.guarantee

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class GuaranteeItem(
        override val itemData: GuaranteePresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_guarantee
}
