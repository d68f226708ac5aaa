/*
 * Card list items are either a saved card with display fields or the add-card entry.
 */
package ru.velnevan.app.ui.select_bank_card

sealed class SelectBankCardListItem {
    data class BankCard(
        val id: Long,
        val title: String,
        val number: String,
        val discount: String?,
        val selected: Boolean,
        val icon: String?
    ) : SelectBankCardListItem()

    /**
     * There is one shared instance, because this entry carries no data.
     */
    object AddBankCard : SelectBankCardListItem()
}
