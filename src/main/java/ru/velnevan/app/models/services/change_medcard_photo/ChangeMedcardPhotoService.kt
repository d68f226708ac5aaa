/*
 * Contract for replacing a medcard's photo file and notifying listeners once the replacement
 * succeeds.
 */
package ru.velnevan.app.models.services.change_medcard_photo

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import java.io.File

interface ChangeMedcardPhotoService {

    fun changePhoto(medcardId: Long, newPhoto: File): Completable

    val onMedcardPhotoChangedSubject: PublishSubject<Unit>
}
