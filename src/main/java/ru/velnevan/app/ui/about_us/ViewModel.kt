/*
 * Loads the about-us description once, when the view model is created, and publishes the result as
 * LiveData screen state. The state starts as Loading and is set to Loading again on subscribe. It
 * becomes Content with the repository's description on success, and an error shows a request-error
 * dialog.
 */
package ru.velnevan.app.ui.about_us

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.info_about_us.repository.InfoAboutUsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.utils.logErrorAndRetry

internal class ViewModel(
    private val dialogsManager: DialogsManager,
    private val infoAboutUsRepository: InfoAboutUsRepository
) : RxViewModel() {

    /**
     * Starting with Loading means an observer that attaches before the request finishes still gets
     * a state to render.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    init {
        loadInfoAboutUs()
    }

    private fun loadInfoAboutUs() {
        launchRx {
            infoAboutUsRepository.getInfoAboutUs()
                .map {
                    ScreenState.Content(it.description)
                }
                .logErrorAndRetry()
                .compose(ioToMainComposer.single())
                .doOnSubscribe { _screenState.value = ScreenState.Loading }
                .subscribe(
                    {
                        // LiveData only allows value to be set synchronously on the main thread.
                        _screenState.value = it
                    },
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

}
