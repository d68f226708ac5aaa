/*
 * Sends a delete request for one bank card and turns the response's success flag into completion
 * or an error. On success, the card id is pushed to a shared subject so other listeners learn of
 * the deletion.
 */
package ru.velnevan.app.models.services.delete_bank_card

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.DeleteBankCardsRequestBody

class DeleteBankCardServiceImpl(private val docApi: DocApi) : DeleteBankCardService {

    /**
     * A PublishSubject replays nothing, so only subscribers present at deletion time receive the
     * id.
     */
    private val onBankCardDeletedSubject = PublishSubject.create<Long>()

    override fun getOnBankCardDeletedSubject(): PublishSubject<Long> = onBankCardDeletedSubject

    override fun deleteBankCard(id: Long): Completable {
        return docApi.deleteBankCards(DeleteBankCardsRequestBody(id))
                .flatMapCompletable {
                    if (it.success) {
                        // Emitted before completion, so subject listeners get the id before the
                        // caller's onComplete runs.
                        onBankCardDeletedSubject.onNext(id)
                        Completable.complete()
                    } else {
                        Completable.error(Throwable("Request failed"))
                    }
                }
    }

}
