package ru.velnevan.app.models.services.make_medcard_current

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface MakeMedcardCurrentService {
    fun changeCurrentMedcard(id: Long): Completable
    /**
     * Emits only after the server confirms the new current medcard.
     */
    val currentMedcardChangedSubject: PublishSubject<Unit>
}
