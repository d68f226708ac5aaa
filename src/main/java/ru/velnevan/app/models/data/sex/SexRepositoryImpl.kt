/*
 * Fetches Sex entries through DocApi and keeps the last successful result in memory, so
 * getSexFromCache stays empty until loadSexFromServer has succeeded once.
 */
package ru.velnevan.app.models.data.sex

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class SexRepositoryImpl(
    private val docApi: DocApi
) : SexRepository {

    private val cachedSex = mutableListOf<Sex>()

    override fun loadSexFromServer(): Single<List<Sex>> {
        return docApi.getSex()
            .flatMap { result ->
                if (result.success && result.data != null) {
                    Single.just(result.data)
                } else {
                    // A response with success false or null data becomes an error, and the cache
                    // keeps its previous contents.
                    Single.error(Throwable("Request failed"))
                }
            }
            .flatMap { sexList ->
                cachedSex.apply {
                    // Clearing before adding makes the cache mirror only the newest server list
                    // rather than grow with each load.
                    clear()
                    addAll(sexList)
                }

                Single.just(sexList)
            }
    }

    override fun getSexFromCache(): List<Sex> {
        // Returns a copy, so callers cannot change the cache through it.
        return cachedSex.toList()
    }
}
