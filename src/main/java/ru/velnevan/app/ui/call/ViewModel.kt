/*
 * Runs a consultation call screen. Construction loads the current consultation, initializes WebRTC
 * for an unfinished consultation, then initializes the chat. Only after that chain succeeds does
 * calling() publish the content, mirror call, WebRTC and chat streams into LiveData, and ask for
 * camera and microphone permissions. The view receives StartCall only once those permissions are
 * granted. Button handlers flip flags on CallService, and the resulting state comes back through
 * its subjects instead of being written to LiveData directly.
 */
package ru.velnevan.app.ui.call

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Completable
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.models.services.webrtc.IceConnectionEvent
import ru.velnevan.app.models.services.webrtc.WebRtcService

class ViewModel(
    private val consultationId: Long,
    private val chatId: Long,
    private val callService: CallService,
    private val webRtcService: WebRtcService,
    private val chatService: ChatService,
    private val dialogsManager: DialogsManager,
    private val currentConsultationHolder: CurrentConsultationHolder,
    private val androidPermissionsService: AndroidPermissionsService,
    private val incomingCallNotificator: IncomingCallNotificator,
    private val consultationDetailsToPresModelMapper: ConsultationDetailsToPresModelMapper
) : RxViewModel() {

    companion object {
        private const val REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE = 101
    }

    /**
     * Set only when the loaded consultation is not complete, so for a finished one it stays null
     * and analytics send the text "null" as the doctor id.
     */
    private var consultationDetails: ConsultationDetails? = null

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    /**
     * These start as true and are replaced by the CallService values in calling(); a failed init
     * leaves them at these defaults.
     */
    private val _micState = MutableLiveData(true)
    val micState: LiveData<Boolean> = _micState

    private val _cameraState = MutableLiveData(true)
    val cameraState: LiveData<Boolean> = _cameraState

    private val _speakerState = MutableLiveData(true)
    val speakerState: LiveData<Boolean> = _speakerState

    private val _notificationState = MutableLiveData(false)
    val notificationState: LiveData<Boolean> = _notificationState

    private val _hideCallState = MutableLiveData(false)
    val hideCallState: LiveData<Boolean> = _hideCallState

    /**
     * On failure an error dialog is shown and screenState stays Loading, because calling() never
     * runs.
     */
    init {
        launchRx {
            generateInitChatCompletable()
                .compose(ioToMainComposer.completable())
                .subscribe({
                    val doctorId = consultationDetails?.doctor?.id
                    AnalyticalService.trackEvent(
                        MetricType.START_CONSULTATION.value,
                        doctorId.toString(),
                        consultationId.toString()
                    )
                    calling()
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun generateInitChatCompletable(): Completable {
        return currentConsultationHolder.loadCurrentConsultationInfo(consultationId)
            .flatMapCompletable {
                // A completed consultation skips WebRTC setup and only initializes the chat.
                if (!it.isComplete) {
                    consultationDetails = (it)
                    // andThen starts the chat init only after WebRTC init completes, and an error
                    // in either one fails the whole Completable.
                    webRtcService.init(consultationId).andThen(chatService.init(chatId))
                } else {
                    chatService.init(chatId)
                }
            }
    }

    private fun calling() {
        incomingCallNotificator.endNotification()
        _cameraState.postValue(callService.cameraEnabled)
        _micState.postValue(callService.muted)
        _speakerState.postValue(callService.speakerEnabled)
        // Read after loadCurrentConsultationInfo has completed, so the holder already has the
        // consultation for this id.
        _screenState.postValue(
            ScreenState.Content(
                consultationDetailsToPresModelMapper.map(
                    currentConsultationHolder.getConsultation()
                )
            )
        )
        // The subscriptions are made before the permission request, so state changes caused by the
        // call that follows are not missed.
        subscribeOnMuteStateChanged()
        subscribeOnSpeakerStateChanged()
        subscribeOnCameraStateChanged()
        subscribeOnRtcConnectionEstablished()
        subscribeOnChatHistoryChanged()
        subscribeOnCallChanged()
        // The callback ignores other request codes and denial; if permission is refused nothing is
        // posted and the call does not start.
        androidPermissionsService.requestPermissions(
            REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE,
            { permissionRequestCode, success ->
                if (permissionRequestCode == REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE && success) {
                    _screenEvents.postValue(ScreenEvent.StartCall)
                }
            },
            listOf(
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS"
            )
        )
    }

    /**
     * Uses the same doctor id rule as the start event, so it is "null" unless the consultation was
     * incomplete at load.
     */
    fun trackConsultationEnd() {
        val doctorId = consultationDetails?.doctor?.id
        AnalyticalService.trackEvent(
            MetricType.END_CONSULTATION.value,
            doctorId.toString(),
            consultationId.toString()
        )
    }

    /**
     * Only the service flag changes here; micState is updated when onMuteStateChangedSubject
     * emits.
     */
    fun onToggleMuteClicked() {
        callService.muted = !callService.muted
    }

    fun onToggleSpeakerClicked() {
        callService.speakerEnabled = !callService.speakerEnabled
    }

    /**
     * The speaker follows the camera: with the camera on, a tap sets cameraEnabled to false and
     * then speakerEnabled to false as well; the next tap turns both back on.
     */
    fun onToggleVideoClicked() {
        callService.cameraEnabled = !callService.cameraEnabled
        callService.speakerEnabled = callService.cameraEnabled
    }

    fun onSwitchCameraClicked() {
        webRtcService.switchCamera()
    }

    /**
     * Each of these subscribe methods moves the stream through ioToMainComposer and posts every
     * emitted value unchanged into the matching LiveData.
     */
    private fun subscribeOnMuteStateChanged() {
        launchRx {
            callService.onMuteStateChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _micState.postValue(it)
                }
        }
    }

    private fun subscribeOnSpeakerStateChanged() {
        launchRx {
            callService.onSpeakerStateChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _speakerState.postValue(it)
                }
        }
    }

    private fun subscribeOnCameraStateChanged() {
        launchRx {
            callService.onCameraStateChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    _cameraState.postValue(it)
                }
        }
    }

    private fun subscribeOnRtcConnectionEstablished() {
        launchRx {
            webRtcService.onConnectionEstablishedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // Every ICE event except CONNECTION_FAILED is ignored; a failure shows a
                    // notice and closes the screen.
                    if (it == IceConnectionEvent.CONNECTION_FAILED) {
                        dialogsManager.showNotification("Не удалось установить соединение")
                        _screenEvents.postValue(ScreenEvent.CloseScreen)
                    }
                }
        }
    }

    private fun subscribeOnChatHistoryChanged() {
        launchRx {
            chatService.onChatHistoryChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // Any emission from the chat history stream sets the flag to true, and nothing
                    // in this class sets it back to false.
                    _notificationState.postValue(true)
                }
        }
    }

    private fun subscribeOnCallChanged() {
        launchRx {
            callService.onChatStateChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // The visibility flag follows onChatStateChangedSubject directly, so the call
                    // view is hidden or shown as the chat state changes.
                    _hideCallState.postValue(it)
                }
        }
    }

    /**
     * Only stores the flag on CallService; this class never reads it back.
     */
    fun snackBar(value: Boolean) {
        callService.showSnackBar = value
    }
}
