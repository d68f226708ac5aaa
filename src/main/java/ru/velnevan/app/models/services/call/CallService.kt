/*
 * Declares shared call state: mute, speaker, camera, chat and snackbar flags plus optional
 * CallSettings. Each of the five flags has a PublishSubject that announces its changes. It also
 * declares a camera-switch hook and a lifecycle observer to be registered on an owner's lifecycle.
 */
package ru.velnevan.app.models.services.call

import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.queue.CallSettings

interface CallService {
    var muted: Boolean
    var speakerEnabled: Boolean
    var cameraEnabled: Boolean
    var showSnackBar: Boolean
    var closeChat: Boolean
    var callSettings: CallSettings?
    val onSnackBarStateChangedSubject: PublishSubject<Boolean>

    fun switchCamera()
    val isSwitchCameraEnabled: Boolean
    val onSpeakerStateChangedSubject: PublishSubject<Boolean>
    val onMuteStateChangedSubject: PublishSubject<Boolean>
    val onCameraStateChangedSubject: PublishSubject<Boolean>
    val onChatStateChangedSubject: PublishSubject<Boolean>
    val lifecycleCallServiceObserver: LifecycleEventObserver
}
