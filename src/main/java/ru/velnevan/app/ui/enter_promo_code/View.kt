/*
 * Callbacks the promo-code presenter uses to show loading, errors, results and Next state.
 */
package ru.velnevan.app.ui.enter_promo_code

interface View {

    fun showCheckPromoCodeLoader()

    fun setError(error: String?)

    fun showCheckPromoCodeResult(result: Boolean)

    fun hideCheckPromoCodeResult()

    fun setNextButtonEnabled(enabled: Boolean)
}
