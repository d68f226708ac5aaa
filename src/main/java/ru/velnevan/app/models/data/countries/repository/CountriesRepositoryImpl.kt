/*
 * Keeps the countries fetched through DocApi in an in-memory list. loadAllFromServer replaces the
 * list on a successful response. Until that completes, both cache readers find nothing.
 */
package ru.velnevan.app.models.data.countries.repository

import io.reactivex.Completable
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.countries.Country

class CountriesRepositoryImpl(
    private val docApi: DocApi
) : CountriesRepository {

    private val cachedCountries = mutableListOf<Country>()

    override fun loadAllFromServer(): Completable {
        return docApi.getCountries()
            .flatMapCompletable {
                // The cache is cleared and refilled only when success is true and data is
                // non-null. Otherwise the old contents stay and the Completable errors.
                if (it.success && it.data != null) {
                    cachedCountries.clear()
                    cachedCountries.addAll(it.data)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    override fun getAllFromCache(): List<Country> {
        // Returns a new list, so callers cannot change the cache through it.
        return cachedCountries.toList()
    }

    override fun findInCache(id: Long): Country? {
        // This is a linear search that gives null when the cache is empty or no id matches.
        return cachedCountries.find {
            it.id == id
        }
    }
}
