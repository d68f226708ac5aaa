/*
 * Drives the incoming-call screen. On construction it starts watching for a remote rejection, then
 * loads the consultation. Only after that load succeeds does it start ringing, publish Content and
 * seed the mic, camera and speaker toggles from the call service. Declining posts RejectCall even
 * if the reject request fails. Accepting posts AnswerCall only after camera and audio permissions
 * are granted.
 */
package ru.velnevan.app.ui.incoming_call

import android.Manifest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.incoming_call.RejectIncomingCallService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService

class ViewModel(
    private val consultationId: Long,
    private val callService: CallService,
    private val androidPermissionsService: AndroidPermissionsService,
    private val incomingCallNotificator: IncomingCallNotificator,
    private val currentConsultationHolder: CurrentConsultationHolder,
    private val rejectIncomingCallService: RejectIncomingCallService,
    private val incomingCallObserver: IncomingCallObserver,
    private val dialogsManager: DialogsManager,
    private val consultationDetailsToPresModelMapper: ConsultationDetailsToPresModelMapper
) : RxViewModel() {

    companion object {
        private const val REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE = 101
    }

    /**
     * Starts as Loading(false) and stays there if the consultation load fails, in which case only
     * an error message is shown.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading(false))
    val screenState = _screenState as LiveData<ScreenState>
    /**
     * Both declineCall and a remote rejection post RejectCall here, so the screen may receive it
     * more than once.
     */
    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    /**
     * These defaults of true last until calling() overwrites them from callService.
     */
    private val _micEnabled = MutableLiveData(true)
    val micEnabled = _micEnabled as LiveData<Boolean>
    private val _cameraEnabled = MutableLiveData(true)
    val cameraEnabled = _cameraEnabled as LiveData<Boolean>
    private val _speakerEnabled = MutableLiveData(true)
    val speakerEnabled = _speakerEnabled as LiveData<Boolean>

    init {
        // This subscription is made before the load starts, so a remote rejection is already
        // observed while the consultation is still loading.
        subscribeOnIncomingCallRejected()

        launchRx {
            currentConsultationHolder
                .loadCurrentConsultationInfo(consultationId)
                .ignoreElement()
                .compose(getIoToMainComposer().completable())
                .subscribe({
                    calling()
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun calling() {
        // Start ringing
        incomingCallNotificator.startNotification()

        _screenState.postValue(ScreenState.Content(consultationDetailsToPresModelMapper.map(
            currentConsultationHolder.getConsultation()
        )))

        // The mic shows as enabled when the service is not muted, the inverse mapping of
        // onMicEnabledChanged.
        _micEnabled.postValue(!callService.muted)
        _cameraEnabled.postValue(callService.cameraEnabled)
        _speakerEnabled.postValue(callService.speakerEnabled)
    }

    fun declineCall() {
        launchRx {
            rejectIncomingCallService
                .reject(consultationId)
                .onErrorComplete() // No matter
                .compose(getIoToMainComposer().completable())
                .subscribe {
                    _screenEvents.postValue(ScreenEvent.RejectCall)
                }
        }
    }

    fun acceptCall() {
        androidPermissionsService.requestPermissions(
            REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE,
            { requestCode, granted ->
                if (REQUEST_CAMERA_AND_MIC_PERMISSIONS_CODE == requestCode && granted) {
                    _screenEvents.postValue(ScreenEvent.AnswerCall)
                }
            },
            listOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
            )
        )
    }

    /**
     * These handlers only write to callService and do not re-post the LiveData toggles, which keep
     * the values read when the call loaded.
     */
    fun onMicEnabledChanged(enabled: Boolean) {
        callService.muted = !enabled
    }

    fun onCameraEnabledChanged(enabled: Boolean) {
        callService.cameraEnabled = enabled
    }

    fun onSpeakerEnabledChanged(enabled: Boolean) {
        callService.speakerEnabled = enabled
    }

    private fun subscribeOnIncomingCallRejected() {
        launchRx {
            incomingCallObserver
                .onIncomingCallRemotelyRejected
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    _screenEvents.postValue(ScreenEvent.RejectCall)
                }
        }
    }
}
