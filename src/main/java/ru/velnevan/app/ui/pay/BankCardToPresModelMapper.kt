/*
 * Turns a bank card into a selectable list item, using 0 for a missing id and empty strings for a
 * missing type or number.
 */
package ru.velnevan.app.ui.pay

import ru.velnevan.app.models.data.bank_cards.BankCard
import ru.velnevan.app.ui.select_bank_card.SelectBankCardListItem

class BankCardToPresModelMapper {

    fun map(from: BankCard) = SelectBankCardListItem.BankCard(
        from.id ?: 0L,
        from.cardType ?: "",
        from.cardNumber ?: "",
        null,
        from.current,
        from.icon
    )
}
