/*
 * Shows an incoming call over the lock screen and lets the user accept, reject or toggle mic,
 * camera and speaker before answering. onCreate wires everything in a fixed order: the view model
 * and a lifecycle observer, then views, window and keyguard setup, default control states, click
 * listeners and finally three view model streams. ScreenState drives the loader and caller
 * details, ScreenSet hands call settings to MainActivity, and ScreenEvent closes the screen. Taps
 * report to analytics and forward to the view model, except reject, which finishes directly.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

import android.app.KeyguardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.WindowCompat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.services.incoming_call.IncomingCallScreenActiveObserver
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.keyguardManager
import ru.velnevan.app.utils.turnScreenOffAndKeyguardOn
import ru.velnevan.app.utils.turnScreenOnAndKeyguardOff
import ru.velnevan.app.views.IncomingCallFeatureControlsDrView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.call.AcceptCallDrView
import ru.velnevan.app.views.call.RejectCallDrView

class LockScreenIncomingCallActivity : AppCompatActivity() {

    private val viewModel by viewModel<ViewModel>()
    private val incomingCallScreenActiveObserver by inject<IncomingCallScreenActiveObserver>()

    /**
     * View references stay null until initViews runs, and every use goes through ?. so a missing
     * id silently skips that step instead of crashing.
     */
    private var ivPhoto: AppCompatImageView? = null
    private var tvFullName: AppCompatTextView? = null
    private var tvCallType: AppCompatTextView? = null
    private var vAcceptCall: AcceptCallDrView? = null
    private var vRejectCall: RejectCallDrView? = null
    private var bCamera: IncomingCallFeatureControlsDrView? = null
    private var bSpeaker: IncomingCallFeatureControlsDrView? = null
    private var bMic: IncomingCallFeatureControlsDrView? = null
    private var vgFullScreenLoader: LoaderDrView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initVM()

        initLifecycleObserver()

        setContentView(R.layout.a_lock_screen_icoming_call)

        // Views must be looked up before the later steps, since defaults, listeners and observer
        // callbacks all go through these references.
        initViews()

        enabledEdgeToEdgeMode()

        // Paired with turnScreenOffAndKeyguardOn in onDestroy.
        turnScreenOnAndKeyguardOff()

        // Defaults are applied before listeners are attached, so any callback setSelected might
        // fire does not reach the view model toggles.
        setDefaultCameraMicSpeakerStates()

        setOnClickListeners()

        observeIncomingCallInfo()

        observeScreenSet()

        observeScreenEvents()
    }

    private fun initVM() {
        // Обращение к ленивому делегату создаёт ViewModel
        viewModel
    }

    private fun initLifecycleObserver() {
        // Ties the injected observer to this activity's lifecycle events.
        lifecycle.addObserver(incomingCallScreenActiveObserver.lifecycleIncomingCallActiveObserver)
    }

    override fun onDestroy() {
        // Undoes the onCreate screen and keyguard call on every destroy, whether from reject, a
        // close event or the system.
        turnScreenOffAndKeyguardOn()
        super.onDestroy()
    }

    private fun initViews() {
        ivPhoto = findViewById(R.id.ivPhoto)
        tvFullName = findViewById(R.id.tvFullName)
        tvCallType = findViewById(R.id.tvCallType)
        bCamera = findViewById(R.id.bCamera)
        bSpeaker = findViewById(R.id.bSpeaker)
        bMic = findViewById(R.id.bMic)
        vRejectCall = findViewById(R.id.vRejectCall)
        vAcceptCall = findViewById(R.id.vAcceptCall)
        vgFullScreenLoader = findViewById(R.id.vgFullScreenLoader)
    }

    private fun setOnClickListeners() {
        // Rejecting finishes directly; the view model is not notified.
        vRejectCall?.onReject = {
            AnalyticalService.trackEvent(
                MetricType.CALL_REJECT.value
            )
            finish()
        }
        // Accepting leaves the screen open; it moves on only through the screenSet or screenEvents
        // observers.
        vAcceptCall?.onAccepted = {
            AnalyticalService.trackEvent(
                MetricType.CALL_ANSWER.value
            )
            viewModel.onAcceptCallClicked()
        }
        // Only a toggle is forwarded, not the new selection value.
        bMic?.onSelectionChanged = {
            viewModel.toggleMicEnabled()
        }
        bCamera?.onSelectionChanged = {
            viewModel.toggleCameraEnabled()
        }
        bSpeaker?.onSelectionChanged = {
            viewModel.toggleSpeakerEnabled()
        }
    }

    private fun setDefaultCameraMicSpeakerStates() {
        bMic?.setSelected(true)
        bCamera?.setSelected(true)
        bSpeaker?.setSelected(true)
    }

    private fun enabledEdgeToEdgeMode() {
        // Lets content draw behind the system bars, so the layout must handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    private fun observeIncomingCallInfo() {
        // Loading shows the loader; each Content replaces photo, name and call type, hides the
        // loader and logs CALL_SCREEN again.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> loaderVisibility()

                is ScreenState.Content -> refreshIncomingCallInfo(it.item)
            }
        }
    }

    private fun observeScreenSet() {
        observe(viewModel.screenSet) {
            when (it) {
                is ScreenSet.Content -> moveToCallScreen(it.item)
            }
        }
    }

    private fun observeScreenEvents() {
        observe(viewModel.screenEvents) {
            when (it) {

                // Logs the same CALL_REJECT metric as a tapped reject, so both paths count alike.
                ScreenEvent.CloseScreen -> {
                    AnalyticalService.trackEvent(
                        MetricType.CALL_REJECT.value
                    )
                    finish()
                }
            }
        }
    }

    private fun refreshIncomingCallInfo(model: IncomingCallPresModel) {
        ivPhoto?.let {
            // Glide loads the avatar tied to this activity and cross-fades it in.
            GlideApp.with(this)
                .load(model.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(it)
        }
        tvFullName?.text = model.fullName
        tvCallType?.text = model.callType

        goneAndShowAnimation(
            goneViews = listOf(vgFullScreenLoader),
            visibleViews = listOf()
        )

        AnalyticalService.trackEvent(
            MetricType.CALL_SCREEN.value
        )
    }

    private fun moveToCallScreen(callSettings: CallSettings) {
        this.let {

            // Example: a secured, currently locked device on API 26 or higher asks the system to
            // dismiss the keyguard; on lower APIs or an unlocked or unsecured device the request
            // is skipped. MainActivity starts in either case without waiting for the empty
            // callback, and this activity is not finished here.
            if (it.keyguardManager.isKeyguardSecure
                && it.keyguardManager.isKeyguardLocked
                &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ) {
                it.keyguardManager.requestDismissKeyguard(this, object :
                    KeyguardManager.KeyguardDismissCallback() {})
            }
            val newIntent = MainActivity.generateStartCallIntent(it, callSettings)
            // Assignment replaces any flags generateStartCallIntent set, leaving only
            // FLAG_ACTIVITY_NEW_TASK.
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(newIntent)
        }
    }

    /**
     * Shows the loader without hiding any other view.
     */
    private fun loaderVisibility() {
        goneAndShowAnimation(
            goneViews = listOf(),
            visibleViews = listOf(vgFullScreenLoader)
        )
    }
}
