/*
 * Collects a four-digit PIN one digit at a time and mirrors its length to the screen as dot flags.
 * When the fourth digit arrives, it saves the PIN, signals that authorization is complete, logs
 * the login to analytics and posts a NextStep event.
 */
package ru.velnevan.app.ui.pin.create

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.pin_code.PinCodeService

class ViewModel constructor(
    private val pinCodeService: PinCodeService,
    private val loginByPhoneService: LoginByPhoneService
) : RxViewModel() {

    companion object {
        private const val PIN_CODE_LENGTH = 4
    }

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private var pinCode = ""

    init {
        refreshDots()
    }

    fun onNumberInput(number: Int) {
        if (pinCode.length < PIN_CODE_LENGTH) {
            pinCode += number
            refreshDots()
        }
        // This is checked after appending, so the fourth digit triggers saving at once; any
        // further input keeps the length at four and repeats these steps.
        if (pinCode.length == PIN_CODE_LENGTH) {
            pinCodeService.createPinCode(pinCode)
            loginByPhoneService.onAuthorizationCompleteSubject.onNext(Unit)
            FirebaseService.login()
            _screenEvent.postValue(ScreenEvent.NextStep)
        }
    }

    fun onDeleteClicked() {
        if (pinCode.isNotEmpty()) {
            pinCode = pinCode.take(pinCode.length - 1)
            refreshDots()
        }
    }

    private fun refreshDots() {
        _screenState.postValue(
            ScreenState.Content(
                (0 until PIN_CODE_LENGTH).map { it < pinCode.length }
            )
        )
    }
}
