/*
 * Fetches every relationship from DocApi, filters locally by sex code, and caches the result. The
 * cache changes only on a subscribed, successful load, so it reflects the last codeSex used.
 */
package ru.velnevan.app.models.data.relationships.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.relationships.Relationship

class RelationshipsRepositoryImpl(private val docApi: DocApi) : RelationshipsRepository {

    private val cachedRelationships = mutableListOf<Relationship>()

    override fun loadRelationshipsFromServer(codeSex: String?): Single<List<Relationship>> {
        return docApi.getRelationships()
            .flatMap { response ->
                if (response.success && response.data != null)
                    Single.just(response.data)
                else
                    Single.error(Throwable("Request failed"))
            }
            .flatMap { relationships ->
                cachedRelationships.clear()
                // A null codeSex keeps the full list; otherwise only exact matches stay, so
                // entries with a null sex drop out. The same filter is recomputed for the emitted
                // value.
                cachedRelationships += codeSex?.let { relationships.filter { it.sex == codeSex } }
                    ?: relationships
                Single.just(
                    codeSex?.let { relationships.filter { it.sex == codeSex } }
                        ?: relationships
                )
            }
    }

    /**
     * Returns a copy, so later loads do not change lists already handed out.
     */
    override fun getRelationshipsFromCache() = cachedRelationships.toList()
}
