/*
 * Runs a video consultation call. It reads the consultation and chat ids from its arguments,
 * passes them to a Koin-built view model, and hands both SurfaceViewRenderers to WebRtcService
 * when the view model emits StartCall. View model streams drive the loader, the doctor details and
 * the mic, camera and speaker buttons, while button clicks go back to the view model. The root
 * card animates between full screen and a small draggable tile: minimizing also opens the chat
 * screen, and a tap on the tile maximizes it. Lifecycle hooks pause and resume local video, and
 * onDestroy closes and disconnects the service.
 */
package ru.velnevan.app.ui.call

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import org.webrtc.SurfaceViewRenderer

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.OnSwipeTouchListener
import ru.velnevan.app.utils.addOnEndListener
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getNotificationsManager
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.views.LoaderDrView

class CallScreen : MvvmScreen<ViewModel>(R.layout.s_call) {

    companion object {

        private const val ARG_CONSULTATION_ID = "ARG_CONSULTATION_ID"
        private const val ARG_CHAT_ID = "ARG_CHAT_ID"

        /**
         * A new fragment has null arguments, so the elvis branch always builds a fresh Bundle with
         * both ids. The lazy id properties read them through requireArguments, which throws if a
         * screen was created without this factory.
         */
        fun newInstance(consultationId: Long, chatId: Long): CallScreen {

            val fragment = CallScreen()

            val args = fragment.arguments
                ?: Bundle().apply {
                    putLong(ARG_CONSULTATION_ID, consultationId)
                    putLong(ARG_CHAT_ID, chatId)
                }
            fragment.arguments = args

            return fragment
        }
    }

    private val webRtcService: WebRtcService by inject()

    /**
     * Koin receives the two ids in the order consultationId, chatId. Reading them triggers the
     * lazy argument lookups, so viewModel must not be touched before arguments exist.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(consultationId, chatId) }

    /**
     * getLong returns 0 when the key is absent.
     */
    private val consultationId: Long by lazy { requireArguments().getLong(ARG_CONSULTATION_ID) }
    private val chatId: Long by lazy { requireArguments().getLong(ARG_CHAT_ID) }

    /**
     * No line in this class assigns the nullable view fields below. initView calls findViews
     * first, and every later use goes through ?. so a missing view only skips that step.
     */
    private val findViewsDelegate = FindViewsDelegate(this)

    var svPipScreen: SurfaceViewRenderer? = null
    var svFullScreen: SurfaceViewRenderer? = null

    var ivDoctorAvatar: ImageView? = null
    var tvDoctorSpecialization: TextView? = null
    var tvDoctorName: TextView? = null


    var vgFullScreenLoader: LoaderDrView? = null

    var bMinimize: View? = null
    var bEndCall: View? = null

    var bToggleVideo: ImageView? = null
    var bSwitchCamera: ImageView? = null
    var bToggleMicrophone: ImageView? = null
    var bToggleSpeaker: ImageView? = null

    var callScreen: ViewGroup? = null
    var rlCallView: RelativeLayout? = null
    var vgRootContainer: CardView? = null

    var vgControlPanel: ViewGroup? = null

    var vgPipScreenContainer: CardView? = null

    var vMessageExists: View? = null

    override fun initView(view: View) {

        // Must run before the listeners below are bound, or every ?. call would see null and do
        // nothing.
        findViewsDelegate.findViews(view)

        // The consultation end is reported to the view model before WebRtcService is told to end
        // the call.
        bEndCall?.setOnClickListener {
            viewModel.trackConsultationEnd()
            endCall()
        }
        bMinimize?.setOnClickListener {
            minimize()
        }
        bToggleMicrophone?.setOnClickListener {
            viewModel.onToggleMuteClicked()
        }
        bToggleSpeaker?.setOnClickListener {
            viewModel.onToggleSpeakerClicked()
        }
        bToggleVideo?.setOnClickListener {
            viewModel.onToggleVideoClicked()
        }
        bSwitchCamera?.setOnClickListener {
            viewModel.onSwitchCameraClicked()
        }
        // The unread-message dot gets an oval drawable built in code: accent colour fill and a 2dp
        // white stroke.
        vMessageExists?.let {
            val backgroundDrawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ColorUtils.findColor(view.context, ColorCodes.ACCENT2))
            }
            var strokeWidth = dp(2, view.context)
            backgroundDrawable.setStroke(strokeWidth, getColorCompat(view.context, android.R.color.white))

            it.background = backgroundDrawable
        }
        // One listener handles both a tap, which maximizes, and dragging the minimized tile.
        val touchListener = object : OnSwipeTouchListener(requireActivity()) {

            // Offset between the finger's raw position and the view's margins, captured on
            // ACTION_DOWN so the grab point stays under the finger while moving.
            var xDelta = 0
            var yDelta = 0

            override fun onClick(view: View) {
                maximize()
            }

            override fun onTouchView(view: View, event: MotionEvent): Boolean {
                super.onTouchView(view, event)

                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                // Example: a down at rawX 500 on a view with leftMargin 380 gives xDelta 120. A
                // move to rawX 520 then sets leftMargin to 400.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val lParams = view.layoutParams as RelativeLayout.LayoutParams
                        xDelta = x - lParams.leftMargin
                        yDelta = y - lParams.topMargin
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The move is applied only if the whole view stays inside callScreen. A
                        // null callScreen counts as 0 by 0, so a view with a nonzero size never
                        // moves.
                        if (x - xDelta + view.width <= (callScreen?.width ?: 0)
                            && y - yDelta + view.height <= (callScreen?.height ?: 0)
                            && x - xDelta >= 0 && y - yDelta >= 0
                        ) {
                            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.leftMargin = x - xDelta
                            layoutParams.topMargin = y - yDelta
                            // Right and bottom margins are cleared so that only left and top
                            // position the view.
                            layoutParams.rightMargin = 0
                            layoutParams.bottomMargin = 0
                            view.layoutParams = layoutParams
                        }
                    }
                }
                callScreen?.invalidate()
                // Returns true for every event, so this listener consumes all touches on the view.
                return true
            }
        }
        vgRootContainer?.setOnTouchListener(touchListener)
        // On API 25 and lower the PiP container also becomes draggable. This matches the same
        // version check in onStart, which re-parents it into rlCallView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            vgPipScreenContainer?.setOnTouchListener(touchListener)
        }

        with(viewModel) {

            observe(this@CallScreen, screenState) { state ->

                when (state) {
                    is ScreenState.Loading -> {
                        loaderVisibility()
                    }
                    is ScreenState.Content -> {
                        refreshDoctorInfo(state.item)
                    }
                }
            }
            // CloseScreen removes whatever screen is on top of the screens manager stack.
            observe(this@CallScreen, screenEvents) { event ->
                when (event) {
                    is ScreenEvent.StartCall -> {
                        startCall()
                    }
                    is ScreenEvent.CloseScreen -> {
                        screensManager.closeTopScreen()
                    }
                }
            }
            observe(this@CallScreen, micState, ::refreshMuteStateView)
            observe(this@CallScreen, cameraState, ::refreshCameraStateView)
            observe(this@CallScreen, speakerState, ::refreshSpeakerStateView)
            observe(this@CallScreen, notificationState, ::changeNotificationDotVisible)
            // hideCallState toggles the whole root card through hideCall.
            observe(this@CallScreen, hideCallState, ::hideCall)
        }
        // Back is intercepted only on API 23 and lower, where it minimizes instead of leaving. The
        // callback is tied to this fragment's lifecycle.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            activity?.onBackPressedDispatcher?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        minimize()
                    }
                }
            )
    }

    /**
     * Puts the loader in the second list. refreshDoctorInfo puts it in the first, so the two calls
     * act in opposite directions.
     */
    private fun loaderVisibility() {

        goneAndShowAnimation(
            listOf(),
            listOf(vgFullScreenLoader)
        )
    }

    /**
     * Glide loads the avatar at 160dp with a circle crop. The placeholder covers loading, a failed
     * load and a null avatar. The loader is dismissed after the text is set.
     */
    private fun refreshDoctorInfo(model: DoctorInfoPresModel) {
        ivDoctorAvatar?.let { ivDoctorAvatar ->
            GlideApp.with(ivDoctorAvatar.context)
                .load(model.avatar)
                .override(dp(160, ivDoctorAvatar.context))
                .circleCrop()
                .placeholder(R.drawable.ic_doctor_avatar_placeholder)
                .error(R.drawable.ic_doctor_avatar_placeholder)
                .fallback(R.drawable.ic_doctor_avatar_placeholder)
                .into(ivDoctorAvatar)
        }
        tvDoctorSpecialization?.text = model.specialization
        tvDoctorName?.text = model.name
        goneAndShowAnimation(
            listOf(vgFullScreenLoader),
            listOf()
        )
    }

    /**
     * Across the mic, speaker and video buttons, the white background marks the off or muted state
     * and polar5 marks the active one.
     */
    private fun refreshMuteStateView(muted: Boolean) {
        if (muted) {
            bToggleMicrophone?.setImageResource(R.drawable.ic_mic_off)
            bToggleMicrophone?.setBackgroundResource(R.drawable.oval_fill_white)
        } else {
            bToggleMicrophone?.setImageResource(R.drawable.ic_mic_on)
            bToggleMicrophone?.setBackgroundResource(R.drawable.oval_fill_polar5)
        }
    }

    private fun refreshSpeakerStateView(enabled: Boolean) {
        if (enabled) {
            bToggleSpeaker?.setImageResource(R.drawable.ic_speaker_on)
            bToggleSpeaker?.setBackgroundResource(R.drawable.oval_fill_polar5)
        } else {
            bToggleSpeaker?.setImageResource(R.drawable.ic_speaker_off)
            bToggleSpeaker?.setBackgroundResource(R.drawable.oval_fill_white)
        }
    }

    /**
     * Every emission, whatever its value, hides the doctor's avatar, specialization and name and
     * reveals the full-screen renderer and PiP container. Only the switch-camera button and the
     * video icon depend on enabled.
     */
    private fun refreshCameraStateView(enabled: Boolean) {
        ivDoctorAvatar?.let { goneIf(it, true) }
        tvDoctorSpecialization?.let { goneIf(it, true) }
        tvDoctorName?.let { goneIf(it, true) }

        bSwitchCamera?.let { goneIf(it, !enabled) }

        svFullScreen?.let { goneIf(it, false) }
        vgPipScreenContainer?.let { goneIf(it, false) }

        if (enabled) {
            bToggleVideo?.setImageResource(R.drawable.ic_video_on)
            bToggleVideo?.setBackgroundResource(R.drawable.oval_fill_polar5)
        } else {
            bToggleVideo?.setImageResource(R.drawable.ic_video_off)
            bToggleVideo?.setBackgroundResource(R.drawable.oval_fill_white)
        }
    }

    /**
     * The first guard returns if bMinimize is already gone, meaning the card is already minimized.
     * The controls are hidden before the card shrinks, then the chat screen is opened.
     */
    private fun minimize() {

        if (bMinimize?.visibility == View.GONE) return

        vgRootContainer ?: return
        bMinimize?.let { gone(it) }
        vgControlPanel?.let { gone(it) }
        vgPipScreenContainer?.let { gone(it) }
        svPipScreen?.let { gone(it) }

        val animatorSet = AnimatorSet()
        // Over 300ms the card goes from its current size to 110 by 154 dp. Elevation rises 0 to
        // 4dp, corner radius 0 to 10dp and all margins 0 to 16dp, while the start margin moves 0
        // to getMargin() to push the tile toward the end edge.
        animatorSet.playTogether(
            ValueAnimator.ofInt(vgRootContainer!!.width, dp(110, context))
                .apply {
                    // layoutParams is reassigned on every frame so the new width triggers a layout
                    // pass.
                    addUpdateListener { vgRootContainer?.apply { layoutParams = layoutParams?.apply { width = it.animatedValue as Int } } }
                },

            ValueAnimator.ofInt(vgRootContainer!!.height, dp(154, context))
                .apply {
                    addUpdateListener { vgRootContainer?.apply { layoutParams = layoutParams?.apply { height = it.animatedValue as Int } } }
                },

            ValueAnimator.ofFloat(0F, dp(4, context).toFloat()).apply {
                addUpdateListener { vgRootContainer?.apply { elevation = it.animatedValue as Float } }

            },
            ValueAnimator.ofFloat(0F, dp(10, context).toFloat()).apply {
                addUpdateListener {
                    vgRootContainer?.apply { radius = it.animatedValue as Float }
                }
            },
            ValueAnimator.ofInt(0, dp(16, context)).apply {
                addUpdateListener {
                    val params = vgRootContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                    val margin = it.animatedValue as Int
                    params?.setMargins(margin, margin, margin, margin)
                    vgRootContainer?.apply { layoutParams = params }
                }
            },
            ValueAnimator.ofInt(0, getMargin()).apply {
                addUpdateListener {
                    val params = vgRootContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                    params?.marginStart = it.animatedValue as Int
                    vgRootContainer?.apply { layoutParams = params }
                }
            }
        )
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        // The dot is hidden on minimize; a later notificationState emission can show it again.
        changeNotificationDotVisible(false)
        showChat()
    }

    /**
     * Subtracts 126dp, the 110dp tile plus a 16dp end gap. Example: 1080px at density 3 gives 1080
     * - 378 = 702px, so the 330px tile ends 48px (16dp) from the edge. An unknown width yields 0.
     */
    private fun getMargin(): Int {
        return if (getScreenWidth() == 0) 0 else getScreenWidth() - dp(126, context)
    }

    /**
     * From API 30 this uses the current window bounds. Older levels use the real display metrics,
     * and a null activity leaves widthPixels at its default of 0.
     */
    private fun getScreenWidth(): Int {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                context
                    ?.getSystemService(WindowManager::class.java)
                    ?.currentWindowMetrics
                    ?.bounds
                    ?.width() ?: 0
            }
            else -> {
                val displayMetrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
                displayMetrics.widthPixels
            }
        }
    }

    /**
     * Either branch passes the value of hidden to snackBar, so the snackbar state always follows
     * the card's visibility.
     */
    private fun hideCall(hidden: Boolean) {
        if (hidden) {
            vgRootContainer?.let { gone(it) }
            viewModel.snackBar(hidden)
        } else {
            vgRootContainer?.let { visible(it) }
            viewModel.snackBar(false)
        }
    }

    /**
     * Returns while bMinimize is visible, meaning the card is already full size. The animation
     * starts only after the keyboard is hidden, and it always starts from the fixed 110 by 154 dp
     * tile size, not the card's current size.
     */
    private fun maximize() {

        if (bMinimize != null && bMinimize!!.isVisible()) return

        hideSoftwareKeyboard {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ValueAnimator.ofInt(dp(110, context), view?.width ?: 0)
                    .apply {
                        addUpdateListener { vgRootContainer?.apply { layoutParams = layoutParams?.apply { width = it.animatedValue as Int } } }
                    },

                ValueAnimator.ofInt(dp(154, context), view?.height ?: 0)
                    .apply {
                        addUpdateListener { vgRootContainer?.apply { layoutParams = layoutParams?.apply { height = it.animatedValue as Int } } }
                    },

                ValueAnimator.ofFloat(dp(4, context).toFloat(), 0F).apply {
                    addUpdateListener { vgRootContainer?.apply { elevation = it.animatedValue as Float } }
                },
                ValueAnimator.ofFloat(dp(10, context).toFloat(), 0F).apply {
                    addUpdateListener {
                        vgRootContainer?.apply { radius = it.animatedValue as Float }
                    }
                },
                ValueAnimator.ofInt(dp(16, context), 0).apply {
                    addUpdateListener {
                        val params = vgRootContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                        val margin = it.animatedValue as Int
                        params?.setMargins(margin, margin, margin, margin)
                        vgRootContainer?.apply { layoutParams = params }
                    }
                },
                ValueAnimator.ofInt(getMargin(), 0).apply {
                    addUpdateListener {
                        val params = vgRootContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                        params?.marginStart = it.animatedValue as Int
                        vgRootContainer?.apply { layoutParams = params }
                    }
                }
            )
            // The controls and PiP preview reappear only after the card has reached full size.
            animatorSet.addOnEndListener {
                showAnimation(listOf(bMinimize, vgControlPanel, vgPipScreenContainer, svPipScreen))
            }
            animatorSet.interpolator = AccelerateDecelerateInterpolator()
            animatorSet.duration = 300
            animatorSet.start()
        }
    }

    private fun changeNotificationDotVisible(value: Boolean) {
        vMessageExists?.let { goneIf(it, !value) }
    }

    /**
     * Both renderers are required. If either is missing the call is silently not started.
     */
    private fun startCall() {
        val pipScreen = svPipScreen ?: return
        val fullScreen = svFullScreen ?: return
        webRtcService.startCall(
            pipScreen,
            fullScreen
        )
    }

    private fun endCall() {
        webRtcService.endCall(true)
    }

    /**
     * Only when the container already has a parent is it detached and re-added to rlCallView at
     * the tile size, with the start margin from getMargin(). After the first move its parent is
     * rlCallView, so every onStart repeats the move. setZOrderOnTop makes the PiP surface draw
     * above the full-screen one.
     */
    override fun onStart() {
        // On older API levels the PiP container is re-attached on top of rlCallView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            vgPipScreenContainer?.let { vgPipScreenContainer ->
                val parent = vgPipScreenContainer.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(vgPipScreenContainer)
                    val params =
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = dp(16, context)
                            marginEnd = dp(16, context)
                            marginStart = getMargin()
                            // These overwrite the WRAP_CONTENT sizes passed to the constructor.
                            width = dp(110, context)
                            height = dp(154, context)
                        }
                    rlCallView?.addView(vgPipScreenContainer, params)
                    svPipScreen?.setZOrderOnTop(true)
                }
            }
        }
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground removes the notification with this id and restarts the
        // local video that onPause paused.
        context?.let { getNotificationsManager(it) }?.cancel(1001)
        webRtcService.resumeLocalVideo()
    }

    override fun onPause() {
        super.onPause()
        webRtcService.pauseLocalVideo()
    }

    override fun onDestroy() {
        // The service is closed and then disconnected before the fragment's own teardown.
        webRtcService.close()
        webRtcService.disconnect()
        super.onDestroy()
    }

    private fun showChat() {
        // ChatScreen is shown only if the screens manager does not already hold one under its
        // class-name tag, so repeated minimizing does not stack chats. Its factory takes chatId
        // first, the reverse of this screen's order.
        if (!screensManager.verifyShowScreen(ChatScreen::class.java.name)) {
            screensManager.showScreen(
                ChatScreen.newInstance(chatId, consultationId),
                tag = ChatScreen::class.java.name
            )
        }

    }
}
