package ru.velnevan.app.models.services.profile

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

/**
 * emailSavedSubject fires only after saveEmail succeeds, never on failure.
 */
interface ProfileService {
    /** Сохранить email в профиле. */
    fun saveEmail(email: String): Completable

    /** Сигнал, когда email сохранен. */
    val emailSavedSubject: PublishSubject<Unit>
}
