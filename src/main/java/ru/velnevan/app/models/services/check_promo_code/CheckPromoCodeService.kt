/*
 * Checks a promo code with the server, either for a product purchase or for an order, and emits
 * one result.
 */
package ru.velnevan.app.models.services.check_promo_code

import io.reactivex.Single

interface CheckPromoCodeService {

    fun checkPromoCodeForBuyProduct(code: String, productId: Long, emcIdList: List<Long>, bankCardId: Long): Single<CheckPromoCodeResult>

    fun checkPromoCodeForOrder(code: String): Single<CheckPromoCodeResult>
}
