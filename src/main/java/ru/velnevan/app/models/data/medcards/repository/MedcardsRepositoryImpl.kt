/*
 * Fetches medcards through DocApi, turning each response into its data or an error, and keeps the
 * last full list in memory. loadMainMedcard reuses loadMedcardsFromServer, so it refreshes that
 * cache too. The cache readers see only what the latest successful full load stored, and before
 * such a load loadMainMedcardFromCache throws.
 */
package ru.velnevan.app.models.data.medcards.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.data.relationships.RelationshipType
import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo

class MedcardsRepositoryImpl(private val docApi: DocApi) : MedcardsRepository {

    /**
     * The list is changed in place, and getMedcardsFromCache hands out a copy so callers cannot
     * change it.
     */
    private val cachedMedcards = mutableListOf<Medcard>()

    override fun loadMedcardFromServer(medcardId: Long): Single<Medcard> =
        docApi.getMedcardId(medcardId)
            .flatMap {
                // A response fails when success is false or data is null, and both cases become
                // the same generic error.
                if (it.success && it.data != null)
                    Single.just(it.data)
                else Single.error(Throwable("Request failed"))
            }

    override fun loadMedcardsFromServer(): Single<List<Medcard>> =
        docApi.getMedcard()
            .flatMap {
                if (it.success && it.data != null)
                    Single.just(it.data)
                else
                    Single.error(Throwable("Request failed"))
            }
            .flatMap { medcards ->
                medcards
                    .map {
                        // This runs for its side effect: each card's relationship object gets its
                        // type set in place. For example, id equal to ID_I gets I, and any other
                        // id gets CHILD.
                        when (it.relationship.id) {
                            Relationship.ID_I -> {
                                val relationship = it.relationship
                                relationship.relationshipType = RelationshipType.I
                                relationship
                            }
                            else -> {
                                val relationship = it.relationship
                                relationship.relationshipType = RelationshipType.CHILD
                                relationship
                            }
                        }
                    }
                // Clearing and then adding replaces the cache only on success. An error upstream
                // skips this step and leaves the previous list.
                cachedMedcards.clear()
                cachedMedcards.addAll(medcards)
                Single.just(medcards)
            }

    override fun getMedcardsFromCache(): List<Medcard> = cachedMedcards.toList()

    override fun deleteEmcFromCacheIfExists(id: Long) {
        cachedMedcards.removeAll { it.id == id }
    }

    override fun loadMainMedcard(): Single<Medcard> =
        loadMedcardsFromServer()
            .map { medcards -> medcards.first { medcard -> medcard.relationship.id == Relationship.ID_I } }

    override fun loadMainMedcardFromCache(): Medcard = cachedMedcards.first { it.relationship.id == Relationship.ID_I }

    override fun loadMedcardsForProduct(orderId: Long): Single<TelecheckupMedcardsInfo> =
        docApi.getShopProductsIdEmcForUpdate(orderId)
            .flatMap {
                if (it.success && it.data != null)
                    Single.just(it.data)
                else Single.error(Throwable("Request failed"))
            }
}
