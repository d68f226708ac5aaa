package ru.velnevan.app.ui.call

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.android.services.AppFirebaseMessagingService
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.incoming_call.IncomingCallScreen
import ru.velnevan.app.ui.lock_screen_incoming_call.LockScreenIncomingCallActivity
import ru.velnevan.app.utils.AppLifecycleListener
import ru.velnevan.app.views.call.AcceptCallDrView
import ru.velnevan.app.views.call.RejectCallDrView

/**
 * The doctor calls the demo user for consultation 101 (Соколова, today). With the app in front the
 * push opens the incoming call screen in MainActivity; with the app in the background it rings on
 * the lock screen through its full-screen notification. Rejecting ends the call; accepting opens the
 * call screen over the chat, whose signaling with the backend's doctor connects, and whose controls
 * work until either side hangs up.
 */
@RunWith(RobolectricTestRunner::class)
class CallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost.loggedIn()
    private val calls get() = host.server.calls
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private var lockScreenController: ActivityController<LockScreenIncomingCallActivity>? = null

    @After
    fun tearDown() {
        lockScreenController?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy()
        host.close()
    }

    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(AppFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))

    private fun pushCall() = push("type" to "incoming_call_2", "orderId" to "101", "chatId" to "101")

    /** The user leaves the app: MainActivity stops, and after the process lifecycle's delay the app counts as hidden. */
    private fun leaveApp() {
        host.controller.pause().stop()
        val delay = SystemClock.uptimeMillis() + 700
        host.runUntil { SystemClock.uptimeMillis() > delay && !AppLifecycleListener.isVisible() }
    }

    /** The push with the app in front: MainActivity gets the call and shows the incoming call screen. */
    private fun ringInApp(): IncomingCallScreen {
        pushCall()
        var call: Intent? = null
        host.runUntil { call = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasExtra(MainActivity.CALL_SETTINGS) }; call != null }
        host.controller.newIntent(call)
        host.runUntil { incomingCallScreen()?.view?.findViewById<TextView>(R.id.tvFullName)?.text == "Ирина Олеговна\nСоколова" }
        return incomingCallScreen()!!
    }

    /** The push with the app in the background; the notification's full-screen intent starts the lock-screen activity. */
    private fun ringOnLockScreen(): LockScreenIncomingCallActivity {
        leaveApp()
        pushCall()
        val notification = notifications.getNotification(1001)
        assertEquals(AndroidNotificationChannelsManager.CHANNEL_ID_INCOMING_CALLS, notification.channelId)
        val intent = shadowOf(notification.fullScreenIntent).savedIntent
        lockScreenController = Robolectric.buildActivity(LockScreenIncomingCallActivity::class.java, intent).setup()
        host.runUntil { lockScreenController!!.get().findViewById<TextView>(R.id.tvFullName).text == "Ирина Олеговна Соколова" }
        return lockScreenController!!.get()
    }

    private fun grantCallDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        })
    }

    /** A finger's swipe to the left across the answer control, from its right end to its middle. */
    private fun swipeToAccept(accept: AcceptCallDrView) {
        val y = accept.height / 2f
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to accept.width - 1f, MotionEvent.ACTION_MOVE to accept.width / 2f, MotionEvent.ACTION_UP to accept.width / 2f)
            .forEachIndexed { i, (action, x) -> accept.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, action, x, y, 0)) }
    }

    /** Rings in the app, and the user accepts: the call screen opens over the chat. */
    private fun acceptInApp(): CallScreen {
        grantCallDevices()
        swipeToAccept(ringInApp().requireView().findViewById(R.id.vAcceptCall))
        // The chat opens under the call; its questionnaire may pop up over it.
        host.runUntil { callScreen() != null && host.fragments().any { it is ChatScreen } }
        return callScreen()!!
    }

    /** Rings on the lock screen, and the user accepts: MainActivity comes back with the call. */
    private fun acceptOnLockScreen(): CallScreen {
        grantCallDevices()
        val lockScreen = ringOnLockScreen()
        swipeToAccept(lockScreen.findViewById(R.id.vAcceptCall))
        host.runUntil { lockScreen.isFinishing }
        host.controller.restart().newIntent(shadowOf(lockScreen).nextStartedActivity).resume()
        host.runUntil { callScreen() != null && host.fragments().any { it is ChatScreen } }
        return callScreen()!!
    }

    /** The incoming call screen while it is shown (its back-stack entry keeps it after it is removed). */
    private fun incomingCallScreen() = (host.activity.supportFragmentManager.findFragmentById(R.id.vgIncomingCallContainer) as? IncomingCallScreen)?.takeIf { it.isAdded }

    private fun callScreen() = host.activity.supportFragmentManager.findFragmentById(R.id.vgIncomingCallContainer) as? CallScreen

    private fun room() = calls.rooms["room-101"]

    @Test
    fun anIncomingCallShowsInTheAppAndTheUserRejectsIt() {
        val incoming = ringInApp()
        assertEquals("Video call", incoming.requireView().findViewById<TextView>(R.id.tvCallType).text)
        incoming.requireView().findViewById<RejectCallDrView>(R.id.vRejectCall).onReject()
        host.runUntil { room()?.outcome == "rejected" && incomingCallScreen() == null }
    }

    @Test
    fun anIncomingCallRingsOnTheLockScreenAndTheUserRejectsIt() {
        val lockScreen = ringOnLockScreen()
        assertEquals("Video call", lockScreen.findViewById<TextView>(R.id.tvCallType).text)
        lockScreen.findViewById<RejectCallDrView>(R.id.vRejectCall).onReject()
        lockScreenController!!.pause().stop().destroy()
        host.runUntil { room()?.outcome == "rejected" }
    }

    @Test
    fun theDoctorCancelsTheCallBeforeItIsAnswered() {
        val lockScreen = ringOnLockScreen()
        push("type" to "cancel_incoming_call")
        host.runUntil { lockScreen.isFinishing }
    }

    @Test
    fun anAcceptedVideoCallConnectsWithTheDoctorAndTheUserHangsUp() {
        val call = acceptInApp()
        host.runUntil { room()?.answer != null && room()!!.appCandidates.isNotEmpty() }
        assertTrue("m=audio" in room()!!.offer!! && "m=video" in room()!!.offer!!)

        val mic = call.requireView().findViewById<ImageView>(R.id.bToggleMicrophone)
        mic.performClick()
        host.runUntil { shadowOf(mic.drawable).createdFromResId == R.drawable.ic_mic_off }
        val video = call.requireView().findViewById<ImageView>(R.id.bToggleVideo)
        video.performClick()
        host.runUntil { shadowOf(video.drawable).createdFromResId == R.drawable.ic_video_off }
        assertEquals(View.GONE, call.requireView().findViewById<View>(R.id.bSwitchCamera).visibility)

        call.requireView().findViewById<View>(R.id.bMinimize).performClick()
        host.runUntil { call.requireView().findViewById<View>(R.id.vgControlPanel).visibility == View.GONE }
        // A tap on the minimised window brings the call back full size.
        val window = call.requireView().findViewById<View>(R.id.vgRootContainer)
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { window.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 10f, 10f, 0)) }
        host.runUntil { call.requireView().findViewById<View>(R.id.vgControlPanel).visibility == View.VISIBLE }

        // The doctor's side leaves on the user's bye, and its bye closes the call screen.
        call.requireView().findViewById<View>(R.id.bEndCall).performClick()
        host.runUntil { room()?.outcome == "ended" && callScreen() == null }
    }

    @Test
    fun aCallAcceptedOnTheLockScreenClosesWhenTheDoctorHangsUp() {
        acceptOnLockScreen()
        host.runUntil { room()?.answer != null }
        calls.hangUp(101)
        host.runUntil { callScreen() == null }
        assertEquals("ended", room()?.outcome)
    }
}
