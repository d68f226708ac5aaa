/*
 * Contract for loading shop products, categories and shop visibility from the server, each paired
 * with in-memory cache accessors and a single reset.
 */
package ru.velnevan.app.models.data.shop.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.models.data.shop.ShopProductCategory
import ru.velnevan.app.models.data.shop.ShopProductShortInfo

interface ShopRepository {
    /**
     * A null categoryId requests products of all categories.
     */
    fun loadAllProductsFromServer(categoryId: Long? = null): Single<List<ShopProductShortInfo>>
    fun clearProductsShortInfoFromCache()
    fun saveProductsShortInfoInCache(products: List<ShopProductShortInfo>)
    /**
     * A null categoryId returns every cached product, otherwise only those tagged with that
     * category.
     */
    fun getProductsShortInfoFromCache(categoryId: Long? = null): List<ShopProductShortInfo>

    fun loadProductsCategoriesFromServer(): Single<List<ShopProductCategory>>
    fun clearCategoriesFromCache()
    fun saveCategoriesInCache(categories: List<ShopProductCategory>)
    fun getCategoriesFromCache(): List<ShopProductCategory>

    /**
     * Completes once the visibility check has run, after which isShopAvailable holds the result.
     */
    fun loadIsShopAvailable(): Completable
    fun isShopAvailable(): Boolean

    fun reset()
}
