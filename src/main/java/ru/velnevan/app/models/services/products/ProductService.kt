/*
 * Declares product operations: loading one product, optionally tied to an order, reading it back
 * from cache, and loading profile products.
 */
package ru.velnevan.app.models.services.products

import io.reactivex.Single
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.product.ProfileProduct

interface ProductService {
    fun loadProductFromServer(productId: Long, orderId: Long?): Single<Product>
    fun getProductFromCache(productId: Long): Product?
    fun loadProfileProductsFromServer(): Single<List<ProfileProduct>>
}
