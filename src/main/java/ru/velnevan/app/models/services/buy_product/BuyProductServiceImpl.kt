/*
 * Sends shop purchase requests through DocApi, which is taken from Koin's ApiProvider. loadBuyInfo
 * turns a successful response into an (old price, price) pair, and buyProduct stores the bought
 * product and then publishes it. Any response lacking success or data becomes an error Single.
 */
package ru.velnevan.app.models.services.buy_product

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Pair
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostShopProductsBuyInfoRequestBody
import ru.velnevan.app.api.doc.requests.PostShopProductsBuyRequestBody
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.shop.Price

class BuyProductServiceImpl : BuyProductService, KoinComponent {
    override var lastBoughtProduct: Product? = null
    /**
     * Resolved once from Koin when the service is constructed.
     */
    private val docApi: DocApi = get<ApiProvider>().docApi

    override fun loadBuyInfo(
        productId: Long,
        bankCardId: Long?,
        promoCode: String?
    ): Single<Pair<Price?, Price>> {
        // Example: oldPrice 600 and price 500 give (600, 500), while equal values of 500 and 500
        // give (null, 500).
        return docApi.postShopProductsBuyInfo(
            PostShopProductsBuyInfoRequestBody(
                productId, bankCardId, promoCode
            )
        ).flatMap { response ->
            if (response.success && response.data != null) {
                // Old price is shown only when it differs from the current one
                val oldPrice = response.data.oldPrice.takeUnless {
                    it.value == response.data.price.value
                }
                Single.just(Pair(oldPrice, response.data.price))
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun buyProduct(
        productId: Long,
        bankCardId: Long?,
        promoCode: String?,
        emcIdList: List<Long>?
    ): Single<Product> {
        return docApi.postShopProductsBuy(
            PostShopProductsBuyRequestBody(
                productId, bankCardId, promoCode, emcIdList
            )
        ).flatMap { response ->
            if (response.success && response.data != null) {
                // Set before emitting so subscribers that read lastBoughtProduct already see this
                // product.
                lastBoughtProduct = response.data
                onProductBoughtSubject.onNext(response.data)
                Single.just(response.data)
            } else Single.error(Throwable("Request failed"))
        }
    }

    /**
     * Hot subject: only subscribers present at purchase time receive the product, and nothing is
     * replayed.
     */
    override val onProductBoughtSubject: PublishSubject<Product> = PublishSubject.create()
}
