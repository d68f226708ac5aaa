/*
 * Pairs an EnterPromoCodeData with the l_widget_promo_code_item layout resource, so it can serve
 * as one WidgetItem entry.
 */
package ru.velnevan.app.widgets.sign_up.item_widget

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.main.sign_up.EnterPromoCodeData

class EnterPromoCodeItem(override val itemData: EnterPromoCodeData) : WidgetItem {
    override val res: Int = R.layout.l_widget_promo_code_item
}
