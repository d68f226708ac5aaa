/*
 * Contract for switching the app language and signalling each completed switch to subscribers.
 */
package ru.velnevan.app.models.services.change_language

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface ChangeLanguageService {

    fun changeLanguage(code: String): Completable

    val onLanguageChanged: PublishSubject<Unit>
}
