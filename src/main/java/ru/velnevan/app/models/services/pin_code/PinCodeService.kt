/*
 * Declares the pin lock contract: storing and verifying a pin, tracking whether the current
 * session confirmed it, and exposing a lifecycle observer plus a subject that signals each
 * confirmation.
 */
package ru.velnevan.app.models.services.pin_code

import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.subjects.PublishSubject

interface PinCodeService {
    val onPinCodeConfirmedSubject: PublishSubject<Unit>
    val lifecyclePinCodeServiceObserver: LifecycleEventObserver

    fun createPinCode(pinCode: String)
    fun checkPinCode(pinCode: String): Boolean
    fun setPinCodeConfirm()
    fun checkIsNeedEnterPinCode(): Boolean
    fun showPinCodeScreen()
    fun removePinCode()
    fun isPinCodeRequired(): Boolean
    fun hasPin(): Boolean
}
