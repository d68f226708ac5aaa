/*
 * Contract for binding a bank card: init loads a payment URL and a check flag, a redirect URL is
 * tested, and subjects announce results.
 */
package ru.velnevan.app.models.services.bind_bank_card

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface BindBankCardService {
    val url: String
    val checkBankCard: Boolean
    fun checkIsBankCardBound(url: String): Boolean

    val bankCardsCheckAdd: Completable
    fun reset()
    fun init(): Completable

    val onBankCardAddedSubject: PublishSubject<Boolean>
    val onRefreshBankCardListSubject: PublishSubject<Unit>
}
