/*
 * Declares card deletion by id, plus a subject that announces each deleted card id.
 */
package ru.velnevan.app.models.services.delete_bank_card

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface DeleteBankCardService {

    fun deleteBankCard(id: Long): Completable

    fun getOnBankCardDeletedSubject(): PublishSubject<Long>
}
