/*
 * Drives the lock-screen incoming call screen. On creation it starts the call notification,
 * cancels the notification with a fixed id and posts the mapped call data as content. Accepting
 * posts CallSettings built from the toggled mic, camera and speaker flags, then posts a close
 * event. A remote rejection also posts a close event. When the ViewModel is cleared, the
 * notification ends, and if the call was never accepted the order is rejected.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.queue.CallFlag
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.incoming_call.RejectIncomingCallService
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService

internal class ViewModel(
    private val incomingCallNotificator: IncomingCallNotificator,
    private val notificationManager: NotificationManagerCompat,
    private val incomingCallDataHolder: IncomingCallDataHolder,
    private val rejectIncomingCallService: RejectIncomingCallService,
    private val rateCompleteConsultationService: RateCompleteConsultationService,
    private val incomingCallObserver: IncomingCallObserver,
    private val incomingCallPresModelMapper: IncomingCallPresModelMapper
) : RxViewModel() {

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenSet = MutableLiveData<ScreenSet>()
    val screenSet: LiveData<ScreenSet> = _screenSet

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    /**
     * Defaults are camera on, mic unmuted and speaker on; the toggles flip them and only
     * onAcceptCallClicked reads them.
     */
    private var isCameraEnabled = true
    /**
     * Stored as "muted", so CallSettings receives the negation as micEnabled.
     */
    private var isMicMuted = false
    private var isSpeakerEnabled = true

    /**
     * Only onAcceptCallClicked sets this to true; onCleared checks it to decide whether to send a
     * rejection.
     */
    private var isCallAccepted = false

    init {
        subscribeOnIncomingCallRejected()
        isCallAccepted = false

        incomingCallNotificator.startNotification()
        notificationManager.cancel(1001)
        // Because postValue is used, screenState stays Loading until the main thread delivers this
        // Content.
        _screenState.postValue(
            ScreenState.Content(
                incomingCallPresModelMapper.map(incomingCallDataHolder.incomingCallData)
            )
        )
    }

    override fun onCleared() {
        super.onCleared()
        incomingCallNotificator.endNotification()
        // Any exit without accepting, such as back navigation or a remote rejection closing the
        // screen, sends a reject for the order id; the completable is subscribed directly rather
        // than through launchRx.
        if (!isCallAccepted) {
            rejectIncomingCallService
                .reject(incomingCallDataHolder.incomingCallData.orderId)
                .compose(ioToMainComposer.completable())
                .subscribe()
        }
    }

    fun onAcceptCallClicked() {
        isCallAccepted = true
        // Accepting a call means the consultation rating prompt is skipped on the next attempt.
        rateCompleteConsultationService.skipRateConsultationsOnNextTry()
        // The settings carry the current toggle values, so changes made after accepting are not
        // included.
        _screenSet.postValue(
            ScreenSet.Content(
                CallSettings(
                    orderId = incomingCallDataHolder.incomingCallData.orderId,
                    chatId = incomingCallDataHolder.incomingCallData.chatId,
                    micEnabled = !isMicMuted,
                    cameraEnabled = isCameraEnabled,
                    speakerEnabled = isSpeakerEnabled,
                    callVariant = CallFlag.CALL_ANSWER
                )
            )
        )
        // Settings are posted before the close event, so the observer has them when the screen
        // closes.
        _screenEvents.postValue(ScreenEvent.CloseScreen)
    }

    fun toggleMicEnabled() {
        isMicMuted = !isMicMuted
    }

    fun toggleCameraEnabled() {
        isCameraEnabled = !isCameraEnabled
    }

    fun toggleSpeakerEnabled() {
        isSpeakerEnabled = !isSpeakerEnabled
    }

    /**
     * Each remote rejection posts CloseScreen, observed on the main thread through
     * ioToMainComposer.
     */
    private fun subscribeOnIncomingCallRejected() = launchRx {
        incomingCallObserver.onIncomingCallRemotelyRejected
            .compose(ioToMainComposer.observable())
            .subscribe {
                _screenEvents.postValue(ScreenEvent.CloseScreen)
            }
    }
}
