/*
 * Declares medcard deletion by id and a subject announcing each deleted id.
 */
package ru.velnevan.app.models.services.delete_medcard

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface DeleteMedcardService {
    fun deleteMedcard(id: Long): Completable
    fun getOnMedcardDeleted(): PublishSubject<Long>
}
