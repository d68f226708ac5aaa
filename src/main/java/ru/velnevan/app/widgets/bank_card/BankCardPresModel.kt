/*
 * Holds the data for one bank card row, with a click callback that receives the card id.
 */
package ru.velnevan.app.widgets.bank_card

import ru.velnevan.app.base.widgets.ItemData

class BankCardPresModel(val id: Long,
                        val title: String,
                        val number: String,
                        val icon: String?,
                        val isLast: Boolean) : ItemData {
    /**
     * Defaults to a no-op, so a click before the caller sets a callback does nothing.
     */
    var onClick: (Long) -> Unit = {}
}
