/*
 * Backs the change-email screen. On creation it posts Content with the cached profile email, or ""
 * when no profile is cached. confirmChanges either navigates straight back when the entry matches
 * the cached email, or shows the loader, saves through profileService, then refreshes the content
 * and navigates up. Screen state and one-off navigation events travel on separate LiveData
 * streams.
 */
package ru.velnevan.app.ui.change_email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.services.profile.ProfileService

class ViewModel(
    private val profileService: ProfileService,
    private val profileRepository: ProfileRepository,
    private val dialogsManager: DialogsManager
) : RxViewModel() {

    /**
     * Starts as Loading(false), so an observer sees a hidden loader before init posts the content.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading(false))
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    init {
        updateView()
    }

    private fun updateView() {
        // A missing profile or email becomes "", so the field is never given null.
        _screenState.postValue(ScreenState.Content(profileRepository.getProfileFromCache()?.email ?: ""))
    }

    fun confirmChanges(newEmail: String) {
        val currentEmail = profileRepository.getProfileFromCache()?.email ?: ""
        if (currentEmail == newEmail) {
            // если введеный email равен старому, то возвращаем на предыдущий экран
            onBackClicked()
        } else {
            // Posted before the request so the screen swaps the confirm button for the loader
            // while saving.
            _screenState.postValue(ScreenState.Loading(true))
            // doFinally hides the loader on both success and error. On success, updateView rereads
            // the repository cache rather than using newEmail.
            launchRx {
                profileService.saveEmail(newEmail)
                    .compose(getIoToMainComposer().completable())
                    .doFinally { _screenState.postValue(ScreenState.Loading(false)) }
                    .subscribe({
                        // обновляем данные на экране
                        updateView()
                        // возвращаемся на предыдущий экран
                         onBackClicked()
                    }, {
                        // On failure no navigation happens, so the user stays on the screen with
                        // the text they entered.
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            }
        }
    }

    private fun onBackClicked() {
        _screenEvents.postValue(ScreenEvent.NavigateUp)
    }
}
