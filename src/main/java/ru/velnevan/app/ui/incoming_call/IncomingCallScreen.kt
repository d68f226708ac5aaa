/*
 * Shows an incoming call for one order, with the caller's photo, name and call type, accept and
 * reject controls, and microphone, camera and speaker toggles. The order id and call settings
 * travel in the fragment arguments: the id parameterises the ViewModel, and the settings go to the
 * host when the call is answered. Taps go to the ViewModel, which answers through observed state
 * and events. The host acts only if it implements ActivityView. Resuming clears one system
 * notification, and destroying the screen ends the incoming-call notification.
 */
package ru.velnevan.app.ui.incoming_call

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ru.velnevan.app.R
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.ui.ActivityView
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.getNotificationsManager
import ru.velnevan.app.views.IncomingCallFeatureControlsDrView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.call.AcceptCallDrView
import ru.velnevan.app.views.call.RejectCallDrView

class IncomingCallScreen : MvvmScreen<ViewModel>(R.layout.s_incoming_call) {

    /**
     * The ViewModel is created lazily with orderId as its Koin parameter, so the arguments must be
     * set before it is first touched.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(orderId) }
    private val incomingCallNotificator: IncomingCallNotificator by inject()
    private var vRejectCall: RejectCallDrView? = null
    private var vAcceptCall: AcceptCallDrView? = null
    private var bMic: IncomingCallFeatureControlsDrView? = null
    private var bCamera: IncomingCallFeatureControlsDrView? = null
    private var bSpeaker: IncomingCallFeatureControlsDrView? = null
    private var ivPhoto: ImageView? = null
    private var tvFullName: TextView? = null
    private var tvCallType: TextView? = null
    private var vgFullScreenLoader: LoaderDrView? = null

    /**
     * requireArguments throws if the screen was created without arguments, so instances should
     * come from newInstance.
     */
    private val orderId by lazy { requireArguments().getLong(ARG_ORDER_ID) }
    /**
     * The cast fails if the key is missing, because CallSettings is non-null here.
     */
    private val callSettings by lazy { requireArguments().getSerializable(ARG_CALL_SETTINGS) as CallSettings }

    override fun initView(view: View) {
        vRejectCall = view.findViewById(R.id.vRejectCall)
        vAcceptCall = view.findViewById(R.id.vAcceptCall)
        bMic = view.findViewById(R.id.bMic)
        bCamera = view.findViewById(R.id.bCamera)
        bSpeaker = view.findViewById(R.id.bSpeaker)
        ivPhoto = view.findViewById(R.id.ivPhoto)
        tvFullName = view.findViewById(R.id.tvFullName)
        tvCallType = view.findViewById(R.id.tvCallType)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        vRejectCall?.onReject = {
            viewModel.declineCall()
        }
        // The button stays disabled while a delayed task is pending, so repeated taps within that
        // window cannot call acceptCall again.
        vAcceptCall?.onAccepted = {
            AnalyticalService.trackEvent(MetricType.CALL_ANSWER.value)
            vAcceptCall?.isEnabled = false
            viewModel.acceptCall()
            // Re-enable the button after 2 seconds
            vAcceptCall?.postDelayed({ vAcceptCall?.isEnabled = true }, 2000)
        }
        // The toggles only report changes; their selected state is set back from the ViewModel
        // streams observed below.
        bMic?.onSelectionChanged = { viewModel.onMicEnabledChanged(it) }
        bCamera?.onSelectionChanged = { viewModel.onCameraEnabledChanged(it) }
        bSpeaker?.onSelectionChanged = { viewModel.onSpeakerEnabledChanged(it) }



        // Loading shows the full-screen loader, Content fills in the caller and hides it, and any
        // other state is ignored.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> loaderVisibility()
                is ScreenState.Content -> refreshCallInfo(state.item)
                else -> null
            }
        }
        observe(viewModel.screenEvents) { event ->
            when (event) {
                is ScreenEvent.AnswerCall -> answerCall()
                is ScreenEvent.RejectCall -> AnalyticalService.trackEvent(MetricType.CALL_REJECT.value).also {
                    rejectCall()
                }
                else -> null
            }
        }
        observe(viewModel.micEnabled, ::refreshMicEnabled)
        observe(viewModel.cameraEnabled, ::refreshCameraEnabled)
        observe(viewModel.speakerEnabled, ::refreshSpeakerEnabled)
    }

    private fun loaderVisibility() = goneAndShowAnimation(goneViews = emptyList(), visibleViews = listOf(vgFullScreenLoader))

    /**
     * This runs on every Content state, so each one reloads the avatar with a cross-fade and
     * records CALL_SCREEN again.
     */
    private fun refreshCallInfo(model: CallInfoPresModel) {
        ivPhoto?.let { iv -> GlideApp.with(iv).load(model.doctor.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(iv) }
        tvFullName?.text = model.doctor.name
        tvCallType?.text = model.type
        goneAndShowAnimation(goneViews = listOf(vgFullScreenLoader), visibleViews = emptyList())
        AnalyticalService.trackEvent(MetricType.CALL_SCREEN.value)
    }

    private fun refreshMicEnabled(enabled: Boolean) {
        bMic?.isSelected = enabled
    }

    private fun refreshCameraEnabled(enabled: Boolean) {
        bCamera?.isSelected = enabled
    }

    private fun refreshSpeakerEnabled(enabled: Boolean) {
        bSpeaker?.isSelected = enabled
    }

    /**
     * Nothing happens if the host context does not implement ActivityView.
     */
    private fun rejectCall() {
        (context as? ActivityView)?.rejectCall()
    }

    private fun answerCall() {
        (context as? ActivityView)?.answerCallView(callSettings)
    }

    override fun onResume() {
        super.onResume()
        // This clears the notification with id 1001 each time the screen becomes visible again,
        // not only on first show.
        context?.let { getNotificationsManager(it) }?.cancel(1001)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This ends the notification whenever the fragment is destroyed, whether the call was
        // accepted, rejected or left.
        incomingCallNotificator.endNotification()
    }

    companion object {

        fun newInstance(orderId: Long, callSettings: CallSettings) = IncomingCallScreen().apply {
            // A newly constructed fragment has no arguments, so a new bundle holding both values
            // is always built here.
            val args = arguments ?: Bundle().apply {
                putLong(ARG_ORDER_ID, orderId)
                putSerializable(ARG_CALL_SETTINGS, callSettings)
            }
            arguments = args
        }

        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
        private const val ARG_CALL_SETTINGS = "ARG_CALL_SETTINGS"
    }
}
