/*
 * Loads shop products, categories and a shop-visibility flag through DocApi and keeps the latest
 * results in two in-memory lists and a boolean. Each load method fails with "Request failed" when
 * the response has success false or null data, and otherwise refreshes its cache before emitting
 * the data. The getters only read these caches, so they return empty lists or false until the
 * matching load has succeeded. reset returns all three pieces of state to their starting values.
 */
package ru.velnevan.app.models.data.shop.repository

import io.reactivex.Completable
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.BuildConfig
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.shop.ShopProductCategory
import ru.velnevan.app.models.data.shop.ShopProductShortInfo
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider

class ShopRepositoryImpl(private val docApi: DocApi) : ShopRepository, KoinComponent {

    private val cachedProductsShortInfo = mutableListOf<ShopProductShortInfo>()
    private val cachedCategories = mutableListOf<ShopProductCategory>()
    private var shopAvailable = DEFAULT_SHOP_AVAILABLE
    /**
     * Supplied by Koin on first use rather than through the constructor.
     */
    private val flavorsProvider: FlavorsProvider by inject()

    companion object {
        private const val DEFAULT_SHOP_AVAILABLE = false
        private const val APPLICATION_ID = "ru.velnevan.franchise"
    }

    override fun loadAllProductsFromServer(categoryId: Long?): Single<List<ShopProductShortInfo>> {

        return docApi.getShopProducts(categoryId)
            .flatMap { result ->
                if (result.success && result.data != null) {

                    // A category load replaces only that category's slice of the cache. Example:
                    // cache holds A in category 1 and B in categories 1 and 2; loading category 2
                    // returns B', so B is removed, B' is added and A stays.
                    if (categoryId == null) clearProductsShortInfoFromCache()
                    else {
                        cachedProductsShortInfo.removeAll {
                            it.categories.map { it2 -> it2.id }.contains(categoryId)
                        }
                    }

                    // Appends without deduplicating, so a product from the response that is
                    // already cached under another category can appear twice.
                    saveProductsShortInfoInCache(result.data)

                    Single.just(result.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }

    }

    override fun clearProductsShortInfoFromCache() {
        cachedProductsShortInfo.clear()
    }

    override fun saveProductsShortInfoInCache(products: List<ShopProductShortInfo>) {
        cachedProductsShortInfo.addAll(products)
    }

    override fun getProductsShortInfoFromCache(categoryId: Long?): List<ShopProductShortInfo> {
        // Matches on any of a product's category ids and always returns a new list.
        return cachedProductsShortInfo.filter { categoryId == null || it.categories.map { it2 -> it2.id }.contains(categoryId) }
    }

    override fun loadProductsCategoriesFromServer(): Single<List<ShopProductCategory>> {
        return docApi.getShopProductsCategories()
            .flatMap { result ->
                if (result.success && result.data != null) {

                    // Categories are replaced as a whole on every successful load.
                    clearCategoriesFromCache()
                    saveCategoriesInCache(result.data)

                    Single.just(result.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }

    }

    override fun clearCategoriesFromCache() {
        cachedCategories.clear()
    }

    override fun saveCategoriesInCache(categories: List<ShopProductCategory>) {
        cachedCategories.addAll(categories)
    }


    override fun getCategoriesFromCache(): List<ShopProductCategory> {
        return cachedCategories.toList()
    }

    override fun loadIsShopAvailable(): Completable {
        return docApi.getShopCheck()
            .flatMapCompletable { result ->
                if (result.success && result.data != null) {

                    // The shop stays hidden in franchise builds and in the OMS flavor
                    shopAvailable = if (BuildConfig.APPLICATION_ID.contains(APPLICATION_ID) || flavorsProvider.getFlavor() == Flavor.OMS) {
                        false
                    } else {
                        // Only in other builds does the server's shopIsShow decide visibility.
                        result.data.shopIsShow
                    }

                    Completable.complete()

                } else {
                    // After this error, or a network error, onErrorComplete still lets the
                    // Completable complete, leaving shopAvailable at its previous value.
                    Completable.error(Throwable("Request failed"))
                }
            }
            .onErrorComplete()
    }

    override fun isShopAvailable(): Boolean {
        return shopAvailable
    }

    override fun reset() {
        cachedCategories.clear()
        cachedProductsShortInfo.clear()
        // Back to false, so the shop stays hidden until the next successful check.
        shopAvailable = DEFAULT_SHOP_AVAILABLE
    }

}
