/*
 * Screen operations for the card list, the price, the loaders and the button states. Both loader
 * methods default onAnimationEnd to a no-op, so callers may omit it.
 */
package ru.velnevan.app.ui.select_bank_card

interface View {

    fun setBankCardsLoaderVisibility(visible: Boolean,
                                     onAnimationEnd: () -> Unit = {})
    fun refreshBankCard(items: List<SelectBankCardListItem>)
    fun setNextButtonEnabledState(enabled: Boolean)
    fun refreshPrice(oldPrice: String?, price: String)
    fun setPriceLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit = {})
    fun setPromoCodeButtonVisibility(visible: Boolean)
}
