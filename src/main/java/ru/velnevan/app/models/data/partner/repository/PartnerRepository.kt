/*
 * Contract for listing partners, reading and changing the selected one, and notifying about
 * changes.
 */
package ru.velnevan.app.models.data.partner.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.partner.Partner

interface PartnerRepository {
    fun getAll(): Single<List<Partner>>
    fun getCurrentPartner(): Single<Partner>
    fun changePartner(id: Long): Completable
    fun changePartnerTheme(): Completable
    fun clearLocalCache()
    /**
     * A PublishSubject does not replay, so subscribers only see partner changes emitted after they
     * subscribe.
     */
    val onPartnerChanged: PublishSubject<Partner>
}
