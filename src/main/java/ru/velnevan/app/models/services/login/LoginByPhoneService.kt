/*
 * Declares a phone login flow: callers set phone, code and an optional newsletter status. They
 * then call sendPhone, resendCode or sendCode, and each returns a Completable.
 */
package ru.velnevan.app.models.services.login

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

import kotlin.Unit

interface LoginByPhoneService {

    val onCodeCompleteSubject: PublishSubject<String>
    val onAuthorizationCompleteSubject: PublishSubject<Unit>
    fun sendPhone(): Completable
    fun resendCode(): Completable
    fun sendCode(): Completable

    var phone: String
    var code: String
    var newsletterStatus: Boolean?

    var serverReceivedCode: String?

    val codeMaxLength: Int
}
