/*
 * Loads one call card by id as soon as the view model is built, maps it to a presentation model
 * and publishes it through screenState, which starts as Loading. If an error reaches the
 * subscriber, an error dialog is shown and the state stays Loading. onCall hands a phone number to
 * the phone app.
 */
package ru.velnevan.app.ui.call_popup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.call_partner_popup.CallCardInfoRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.utils.logErrorAndRetry

class ViewModel(
    private val callCardId: Long,

    private val callCardInfoRepository: CallCardInfoRepository,

    private val callPopupToPresModelMapper: CallPopupToPresModelMapper,
    private val dialogsManager: DialogsManager,

    private val startActivitiesManager: StartActivitiesManager
) : RxViewModel() {

    /**
     * Only this class writes the state; observers get the read-only screenState below, and they
     * see Loading before the first result arrives.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState


    init {
        loadInfoAboutUs()
    }

    private fun loadInfoAboutUs() {
        launchRx {
            // Because mapping runs inside the chain, an exception thrown by the mapper reaches the
            // same error handler as a failed load.
            callCardInfoRepository.loadCallCardInfo(callCardId)
                .map { ScreenState.Content(callPopupToPresModelMapper.map(it)) }
                .logErrorAndRetry()
                .compose(ioToMainComposer.single())
                .doOnSubscribe { _screenState.value = ScreenState.Loading }
                .subscribe({
                    _screenState.value = it
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    fun onCall(phoneNumber: String) {
        startActivitiesManager.openPhoneApp(phoneNumber)
    }

}
