/*
 * Result of a promo code check: Success, or Error carrying the reason text.
 */
package ru.velnevan.app.models.services.check_promo_code

sealed class CheckPromoCodeResult {
    object Success: CheckPromoCodeResult()

    class Error(val reason: String): CheckPromoCodeResult()
}
