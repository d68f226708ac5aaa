/*
 * Fetches products through DocApi and turns each response into a value or an error. It keeps the
 * last successfully loaded product for each id in memory, so getProductFromCache can return it
 * without a request.
 */
package ru.velnevan.app.models.services.products

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.product.ProfileProduct

class ProductServiceImpl(
    private val docApi: DocApi
) : ProductService {

    /**
     * Filled only by successful loadProductFromServer calls; a later load of the same id replaces
     * the entry.
     */
    private val productsCache = mutableMapOf<Long, Product>()

    override fun loadProductFromServer(productId: Long, orderId: Long?): Single<Product> {
        // A null orderId is sent as 0.
        return docApi.getProduct(productId, orderId ?: 0).flatMap { response ->
            if (response.success && response.data != null) {
                productsCache[productId] = response.data
                Single.just(response.data)
            } else {
                // Reached when success is false or data is null.
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun getProductFromCache(productId: Long): Product? {
        return productsCache[productId]
    }

    override fun loadProfileProductsFromServer(): Single<List<ProfileProduct>> {
        return docApi.getProfileProducts().flatMap { response ->
            if (response.success && response.data != null) {
                Single.just(response.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }
}
