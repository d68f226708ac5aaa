/*
 * Converts a BankCard data model into the BankCardPresModel that the bank cards list displays.
 */
package ru.velnevan.app.ui.bank_cards

import ru.velnevan.app.models.data.bank_cards.BankCard
import ru.velnevan.app.widgets.bank_card.BankCardPresModel

class BankCardToPresModelMapper {

    /**
     * A null id maps to 0, null text fields fall back to empty defaults, and the icon passes
     * through unchanged.
     */
    fun map(from: BankCard, isLast: Boolean = false): BankCardPresModel {
        return BankCardPresModel(
            id = from.id ?: 0,
            title = from.cardType ?: "",
            number = from.cardNumber ?: "",
            icon = from.icon,
            isLast = isLast
        )
    }

}
