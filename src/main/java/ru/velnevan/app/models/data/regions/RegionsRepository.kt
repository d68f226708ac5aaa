/*
 * Declares a server load of regions plus synchronous reads of a cached copy.
 */
package ru.velnevan.app.models.data.regions

import io.reactivex.Single

interface RegionsRepository {
    fun loadRegionsFromServer(): Single<List<Region>>
    fun getRegionsFromCache(): List<Region>
}
