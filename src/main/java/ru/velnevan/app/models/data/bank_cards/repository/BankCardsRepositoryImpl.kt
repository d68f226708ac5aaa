/*
 * Wraps the DocApi bank card calls. Each call checks the response success flag and turns a failed
 * request into a generic error. The list call also requires non-null data, while the call that
 * sets the current card ignores any data.
 */
package ru.velnevan.app.models.data.bank_cards.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostBankCardsCurrentRequestBody

class BankCardsRepositoryImpl(

    private val docApi: DocApi

) : BankCardsRepository {

    override fun loadBankCardsFromServer() = docApi
        .getBankCards()
        .flatMap { response ->
            return@flatMap if (response.success && response.data != null) {
                Single.just(response.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }

    /**
     * Wraps the id in a request body and sends it. The result completes on success and never emits
     * the card list.
     */
    override fun setBankCardCurrent(id: Long) = docApi
        .postBankCardsCurrent(
            PostBankCardsCurrentRequestBody(id)
        )
        .flatMapCompletable { response ->
            return@flatMapCompletable if (response.success) {
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }

}
