/*
 * Declares the bank card row item that pairs a BankCardPresModel with its layout resource.
 */
package ru.velnevan.app.widgets.bank_card

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class BankCardItemWidget(override val itemData: BankCardPresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_bank_card
}
