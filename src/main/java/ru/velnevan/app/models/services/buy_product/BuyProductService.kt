/*
 * Contract for buying shop products: a price lookup returning an optional old price and the
 * current one, a purchase returning the product, a purchase subject and a last-bought cache.
 */
package ru.velnevan.app.models.services.buy_product

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Pair
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.shop.Price

interface BuyProductService {
    var lastBoughtProduct: Product?
    fun loadBuyInfo(
        productId: Long,
        bankCardId: Long? = null,
        promoCode: String? = null
    ): Single<Pair<Price?, Price>>

    fun buyProduct(
        productId: Long,
        bankCardId: Long? = null,
        promoCode: String? = null,
        emcIdList: List<Long>? = null
    ): Single<Product>

    val onProductBoughtSubject: PublishSubject<Product>
}
