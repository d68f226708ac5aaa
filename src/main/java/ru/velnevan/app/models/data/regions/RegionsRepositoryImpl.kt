/*
 * Fetches regions from DocApi, checks the success flag and keeps the last loaded list in memory.
 * The cache fills only when a load is subscribed and succeeds, so earlier reads get an empty list.
 */
package ru.velnevan.app.models.data.regions

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class RegionsRepositoryImpl(private val docApi: DocApi) : RegionsRepository {

    private val mCachedRegions: MutableList<Region> = mutableListOf()

    override fun loadRegionsFromServer(): Single<List<Region>> {
        return docApi.getRegion()
            .flatMap { response ->
                if (response.success)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
            .flatMap { regions ->
                mCachedRegions.clear()
                mCachedRegions.addAll(regions)
                Single.just(regions)
            }
    }

    override fun getRegionsFromCache(): List<Region> {
        // Returns a snapshot copy, so callers cannot change the cache.
        return mCachedRegions.toList()
    }
}
