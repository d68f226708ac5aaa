/*
 * Holds call UI state and mirrors each flag change to the WebRTC or speaker service and to that
 * flag's PublishSubject. The lifecycle observer must see ON_CREATE before anything else: it
 * creates the CompositeDisposable and subscribes to incoming signaling commands, and ON_DESTROY
 * disposes them. init must run before a Bye command arrives, because the Bye handler reads the
 * lateinit activityWeakRef. On Bye the call is ended, the snackbar is hidden and the fragment in
 * the incoming-call container is removed.
 */
package ru.velnevan.app.models.services.call

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.services.speaker.SpeakerService
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.models.services.webrtc.signaling.IncomingCommand
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingService
import ru.velnevan.app.utils.Composer

class CallServiceImpl : CallService, KoinComponent {
    private val composer by inject<Composer>()
    /**
     * Created only on ON_CREATE, so an ON_DESTROY arriving before any ON_CREATE would hit an
     * uninitialized lateinit.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private val webRtcSignalingService by inject<WebRtcSignalingService>()
    private val webRtcService by inject<WebRtcService>()
    private val speakerService by inject<SpeakerService>()
    /**
     * Held weakly so the service does not keep the activity alive; once the reference is cleared,
     * the Bye handler skips fragment removal.
     */
    private lateinit var activityWeakRef: WeakReference<AppCompatActivity>
    /**
     * Id of the container whose fragment is removed on Bye; it stays 0 until init is called.
     */
    private var incomingCallContainerId: Int = 0

    override val lifecycleCallServiceObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_CREATE) {
            // A fresh container on every ON_CREATE, because a disposed CompositeDisposable
            // immediately disposes anything added to it later.
            compositeDisposable = CompositeDisposable()
            subscribeOnSignalingIncomingMessage()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            compositeDisposable.dispose()
        }
    }
    override val onMuteStateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()
    override val onSpeakerStateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()
    override val onCameraStateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()
    override val onSnackBarStateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()
    override val onChatStateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Stores the activity weakly together with the container id that the Bye handler uses to find
     * the incoming-call fragment.
     */
    fun init(activity: AppCompatActivity, incomingCallContainerId: Int) {
        this.activityWeakRef = WeakReference(activity)
        this.incomingCallContainerId = incomingCallContainerId
    }

    override var muted: Boolean = false
        set(value) {
            field = value
            // Pushes the state to WebRTC first, then notifies subscribers; every assignment is
            // published, even one that repeats the current value.
            webRtcService.setMuteState(field)
            onMuteStateChangedSubject.onNext(value)
        }
    /**
     * Has no backing field and reads live from speakerService. After enable, it publishes what
     * speakerService then reports rather than the requested value.
     */
    override var speakerEnabled: Boolean
        get() = speakerService.isEnabled()
        set(value) {
            speakerService.enable(value)
            onSpeakerStateChangedSubject.onNext(speakerService.isEnabled())
        }
    override var cameraEnabled: Boolean = true
        set(value) {
            field = value
            webRtcService.setLocalVideoEnabled(field)
            onCameraStateChangedSubject.onNext(value)
        }
    /**
     * Plain holder with no subject, so changes to it are never announced.
     */
    override var callSettings: CallSettings? = null

    override var closeChat: Boolean = false
        set(value) {
            field = value
            onChatStateChangedSubject.onNext(value)
        }

    override var showSnackBar: Boolean = false
        set(value) {
            field = value
            onSnackBarStateChangedSubject.onNext(value)
        }

    private fun subscribeOnSignalingIncomingMessage() {
        compositeDisposable.add(
            webRtcSignalingService.getOnIncomingCommandReceivedSubject().compose(composer.observable()).subscribe {
                when (it) {
                    is IncomingCommand.DuplicatedRegistration -> {
                        Log.d("msg", "IncomingCommand DuplicatedRegistration")
                    }
                    is IncomingCommand.CandidateIncomingCommand -> {
                        Log.d("msg", "IncomingCommand CandidateIncomingCommand")
                    }
                    is IncomingCommand.OfferIncomingCommand -> {
                        Log.d("msg", "IncomingCommand OfferIncomingCommand")
                    }
                    is IncomingCommand.ByeIncomingCommand -> {
                        Log.d("msg", "IncomingCommand ByeIncomingCommand")
                        webRtcService.endCall(false)
                        // Emits false directly on the subject, so the showSnackBar field keeps
                        // whatever value it held before.
                        onSnackBarStateChangedSubject.onNext(false)
                        activityWeakRef.get()?.let {
                            // Only a fragment currently in the container is removed.
                            // commitNowAllowingStateLoss runs synchronously and still commits
                            // after the activity has saved its state.
                            it.supportFragmentManager.findFragmentById(incomingCallContainerId)
                                ?.let { fragment ->
                                    it.supportFragmentManager
                                        .beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .remove(fragment)
                                        .commitNowAllowingStateLoss()
                                }
                        }
                    }
                    else -> Log.d("msg", "IncomingCommand unknown: ")
                }
            }
        )
    }

    override val isSwitchCameraEnabled: Boolean = true
    override fun switchCamera() {
    }
}
