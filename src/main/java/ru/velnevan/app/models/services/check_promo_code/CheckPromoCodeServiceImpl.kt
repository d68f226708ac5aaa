/*
 * Checks promo codes through DocApi and maps each response to a CheckPromoCodeResult. Both methods
 * follow the same path. They post a request body, then inside flatMap a successful response that
 * carries data becomes Success or Error, depending on isValid. Any other response becomes an error
 * signal. So a code the server rejects arrives as an ordinary Error value, while a failed request
 * ends the Single with onError.
 */
package ru.velnevan.app.models.services.check_promo_code

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostOrdersDiscountCouponCheckRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductsDiscountCouponCheckRequestBody

class CheckPromoCodeServiceImpl : CheckPromoCodeService, KoinComponent {

    /**
     * Resolved from Koin once, when the instance is constructed, so an ApiProvider must be
     * registered before this service is created.
     */
    private val docApi: DocApi = get<ApiProvider>().docApi

    override fun checkPromoCodeForBuyProduct(
        code: String,
        productId: Long,
        emcIdList: List<Long>,
        bankCardId: Long
    ): Single<CheckPromoCodeResult> {
        return docApi.postShopProductsDiscountCouponCheck(
            PostShopProductsDiscountCouponCheckRequestBody(
                productId,
                bankCardId,
                code,
                emcIdList
            )
        ).flatMap { response ->
            if (response.success && response.data != null) {
                Single.just(
                    if (response.data.isValid) {
                        CheckPromoCodeResult.Success
                    } else {
                        // An invalid code with no server message still yields Error, using the
                        // fallback reason text.
                        CheckPromoCodeResult.Error(response.data.message ?: "Unknown reason")
                    }
                )
            } else {
                // An unsuccessful response or missing data makes the Single fail instead of
                // emitting a result, so subscribers must handle onError separately from Error.
                Single.error(Throwable("Request failed"))
            }
        }
    }

    /**
     * Uses the same mapping as checkPromoCodeForBuyProduct, but the request carries only the code.
     */
    override fun checkPromoCodeForOrder(code: String): Single<CheckPromoCodeResult> {
        return docApi.postOrdersDiscountCouponCheck(PostOrdersDiscountCouponCheckRequestBody(code = code))
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(
                        if (response.data.isValid) {
                            CheckPromoCodeResult.Success
                        } else {
                            CheckPromoCodeResult.Error(response.data.message ?: "Unknown reason")
                        }
                    )
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }
}
