/*
 * Drives the phone-number change screen. It shows the phone from the cached profile and sends a
 * new number off for verification. Outcomes reach the view through a screen-state LiveData and
 * one-shot screen events. A number equal to the cached one only navigates up. Otherwise the view
 * is asked to open code confirmation, and any later confirmation signal from the phone service
 * navigates up.
 */
package ru.velnevan.app.ui.change_phone_number

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.login.LoginByPhoneService

class ViewModel(
    private val confirmPhoneService: ConfirmPhoneService,
    private val loginByPhoneService: LoginByPhoneService,
    private val profileRepository: ProfileRepository,
    private val dialogsManager: DialogsManager
) : RxViewModel() {

    /**
     * Starts as Loading(false). init posts Content right after, and postValue delivers it later on
     * the main thread.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading(false))
    val screenState: LiveData<ScreenState> = _screenState
    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    fun confirmChanges(newPhoneNumber: String) {
        // With no cached profile the current number counts as empty, so an unchanged or empty
        // input skips the request and only navigates up.
        if (profileRepository.getProfileFromCache()?.phone.orEmpty() == newPhoneNumber) {
            onBackClicked()
            return
        }
        // sendPhoneForVerify takes no argument, so the number must be stored on the service before
        // the call.
        confirmPhoneService.contactPhone = newPhoneNumber
        _screenState.postValue(ScreenState.Loading(true))
        // doFinally clears the loading flag after either outcome. Success then raises ConfirmCode,
        // and failure shows an error dialog with the request-error code.
        launchRx {
            confirmPhoneService
                .sendPhoneForVerify()
                .compose(ioToMainComposer.completable())
                .doFinally { _screenState.postValue(ScreenState.Loading(false)) }
                .subscribe(
                    { _screenEvents.postValue(ScreenEvent.ConfirmCode) },
                    { throwable ->
                        dialogsManager.showMessageError(
                            throwable = throwable,
                            code = StringCodes.ERROR_REQUEST
                        )
                    }
                )
        }
    }

    fun onPhoneChanged(phone: String) {
        loginByPhoneService.phone = phone
    }

    init {
        updateView()

        subscribeOnPhoneConfirmed()
    }

    private fun updateView() {
        _screenState.postValue(ScreenState.Content(profileRepository.getProfileFromCache()?.phone.orEmpty()))
    }

    /**
     * Every emission of phoneConfirmedSubject, for as long as the subscription lives, posts
     * NavigateUp.
     */
    private fun subscribeOnPhoneConfirmed() {
        launchRx {
            confirmPhoneService.phoneConfirmedSubject
                .compose(ioToMainComposer.observable())
                .subscribe { onBackClicked() }
        }
    }

    private fun onBackClicked() {
        _screenEvents.postValue(ScreenEvent.NavigateUp)
    }
}
