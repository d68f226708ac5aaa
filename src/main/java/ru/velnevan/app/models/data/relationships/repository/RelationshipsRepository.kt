/*
 * Declares a server load of relationships, optionally narrowed by a sex code, and synchronous
 * reads of the cached result.
 */
package ru.velnevan.app.models.data.relationships.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.relationships.Relationship

interface RelationshipsRepository {
    fun loadRelationshipsFromServer(codeSex: String?): Single<List<Relationship>>
    fun getRelationshipsFromCache(): List<Relationship>
}
