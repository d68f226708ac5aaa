/*
 * Lists the calls the presenter uses to drive the card selection screen: lists, counters, note,
 * toolbar text, block flags and the next button. The loader completion callback does nothing by
 * default.
 */
package ru.velnevan.app.ui.select_medcards_for_product

interface View {
    fun refreshContent(adultEmc: List<EmcPresModel>, childEmc: List<EmcPresModel>)
    fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
    fun refreshNote(text: String)
    fun setAdultEmcSelectorBlocked(blocked: Boolean)
    fun setChildEmcSelectorBlocked(blocked: Boolean)
    fun refreshAdultCounter(value: String)
    fun refreshChildCounter(value: String)
    fun setNextButtonEnabled(enabled: Boolean)
    fun setProductToolbar(value: String)
}
