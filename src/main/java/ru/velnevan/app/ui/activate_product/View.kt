/*
 * Declares the screen's display operations: check loader, result icon, next-button enabling and
 * the next-step loader swap.
 */
package ru.velnevan.app.ui.activate_product

interface View {

    fun showCheckPromoCodeLoader()

    fun showCheckPromoCodeResult(result: Boolean)

    fun setNextButtonEnabled(enabled: Boolean)

    fun setNextStepLoaderVisible(
        visible: Boolean,
        onAnimationComplete: () -> Unit = {}
    )

}
