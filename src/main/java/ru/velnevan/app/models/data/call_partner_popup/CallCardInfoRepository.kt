/*
 * Declares the contract for loading one call card by id as a CallPartner, delivered through an
 * RxJava Single.
 */
package ru.velnevan.app.models.data.call_partner_popup

import io.reactivex.Single

interface CallCardInfoRepository {

    fun loadCallCardInfo(callCardId: Long): Single<CallPartner>
}
