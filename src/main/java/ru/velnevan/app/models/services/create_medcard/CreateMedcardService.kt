/*
 * Contract for filling medcard data, checking completeness, creating it and announcing each
 * successful creation through a subject.
 */
package ru.velnevan.app.models.services.create_medcard

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface CreateMedcardService {
    val onMedcardCreatedSubject: PublishSubject<Unit>
    var createMedcardData: CreateMedcardData
    fun reset()
    fun isReadyForCreate(): Boolean
    fun create(): Completable
}
