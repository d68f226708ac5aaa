/*
 * Declares a country source that fills a cache from the server, then reads it back whole or by id.
 */
package ru.velnevan.app.models.data.countries.repository

import io.reactivex.Completable
import ru.velnevan.app.models.data.countries.Country

interface CountriesRepository {
    fun loadAllFromServer(): Completable

    fun getAllFromCache(): List<Country>

    fun findInCache(id: Long): Country?
}
