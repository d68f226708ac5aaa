/*
 * Declares medcard access, split between server calls that return an RxJava Single and synchronous
 * calls that read an in-memory cache filled by a server load.
 */
package ru.velnevan.app.models.data.medcards.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo

interface MedcardsRepository {
    fun deleteEmcFromCacheIfExists(id: Long)
    fun getMedcardsFromCache(): List<Medcard>
    fun loadMainMedcard(): Single<Medcard>
    fun loadMainMedcardFromCache(): Medcard
    fun loadMedcardFromServer(medcardId: Long): Single<Medcard>
    fun loadMedcardsForProduct(orderId: Long): Single<TelecheckupMedcardsInfo>
    fun loadMedcardsFromServer(): Single<List<Medcard>>
}
