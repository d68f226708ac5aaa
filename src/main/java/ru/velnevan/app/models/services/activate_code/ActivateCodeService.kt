/*
 * Contract for checking and applying a promo code; the subject emits Unit after each successful
 * activation.
 */
package ru.velnevan.app.models.services.activate_code

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Unit

interface ActivateCodeService {
    fun check(code: String): Single<Boolean>

    fun apply(code: String): Completable

    val onCodeActivateSubject: PublishSubject<Unit>
}
