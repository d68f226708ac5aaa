/*
 * Holds the phone numbers and the code entered during phone confirmation, and defines the
 * send-code and verify steps plus a confirmation event.
 */
package ru.velnevan.app.models.services.confirm_phone

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface ConfirmPhoneService {

    var mainPhone: String
    var contactPhone: String
    var code: String

    val phoneConfirmedSubject: PublishSubject<Unit>

    fun needToVerifyPhone(): Boolean

    fun sendPhoneForVerify(): Completable

    fun verifyPhone(): Completable
}
