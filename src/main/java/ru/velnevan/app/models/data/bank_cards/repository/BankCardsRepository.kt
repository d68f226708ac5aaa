/*
 * Declares loading the saved bank cards from the server and marking one card, by id, as the
 * current one.
 */
package ru.velnevan.app.models.data.bank_cards.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.models.data.bank_cards.BankCard

interface BankCardsRepository {

    fun loadBankCardsFromServer(): Single<List<BankCard>>

    fun setBankCardCurrent(id: Long): Completable

}
