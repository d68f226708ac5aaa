/*
 * Turns a stored bank card into the list item the adapter shows.
 */
package ru.velnevan.app.ui.select_bank_card

import ru.velnevan.app.models.data.bank_cards.BankCard

class BankCardToPresModelMapper {
    fun map(from: BankCard): SelectBankCardListItem.BankCard {
        // A null id becomes 0, and a null type or number becomes an empty string. Discount is
        // always null here.
        return SelectBankCardListItem.BankCard(
            from.id ?: 0,
            from.cardType ?: "",
            from.cardNumber ?: "",
            null,
            from.current,
            from.icon
        )
    }
}
