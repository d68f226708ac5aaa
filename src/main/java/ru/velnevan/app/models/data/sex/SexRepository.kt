/*
 * Contract for fetching Sex entries remotely and reading the last fetched copy.
 */
package ru.velnevan.app.models.data.sex

import io.reactivex.Single

interface SexRepository {
    fun loadSexFromServer(): Single<List<Sex>>
    fun getSexFromCache(): List<Sex>
}
