/*
 * Hands Firebase RemoteMessages straight to the app's messaging service, created through
 * Robolectric, while a logged-in host runs against the backend server. The first test builds a
 * notification message from gcm.n.* keys and checks the channel and title of the notification that
 * was posted. It then delivers the notification's content intent to the running activity and
 * follows the call popup that opens to a dial intent. The second test gives the service a new
 * token and waits until the server's user record holds it under both push and voip.
 */
package ru.velnevan.app.ui.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.android.services.AppFirebaseMessagingService
import ru.velnevan.app.ui.call_popup.CallPopup

/**
 * Push messages as Firebase hands them to the app's service: a notification on the app's channel
 * whose tap opens the screen of its deep link (a call card from the backend), and a new token
 * delivered to the backend.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val host = AppHost.loggedIn()
    private val user get() = host.server.accounts.user("79000000001")
    private val service = Robolectric.setupService(AppFirebaseMessagingService::class.java)
    /**
     * A shadow of the system NotificationManager, so the test can read back every notification the
     * service posted.
     */
    private val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun tearDown() = host.close()

    @Test
    fun aNotificationIsTappedAndOpensTheScreenOfItsLink() {
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // The gcm.n.* keys give the message a notification part with a title, a body and a
            // deep link.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Скорая помощь рядом")
            putString("gcm.n.body", "Вызов бригады в один звонок")
            putString("gcm.n.link", "velnevan://popup?callCardId=1")
        }))
        // single() requires exactly one notification to have been posted.
        val notification = notifications.allNotifications.single()
        assertEquals(AndroidNotificationChannelsManager.CHANNEL_NOTIFICATIONS, notification.channelId)
        assertEquals("Скорая помощь рядом", notification.extras.getString(Notification.EXTRA_TITLE))

        // The notification's PendingIntent is unwrapped to its saved Intent and delivered to the
        // running activity as a new intent, as a tap would deliver it.
        host.controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        // The popup's text comes from the server's call card selected by the link's callCardId.
        host.runUntil { host.screen is CallPopup && "Выезд бригады по городу в течение 20 минут" in host.texts() }
        host.view<View>(R.id.bAmbulanceCall).performClick()
        // The ambulance button starts a dial intent carrying the card's number; it does not place
        // the call.
        val dial = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+7 900 000-01-03", dial.data.toString())
    }

    @Test
    fun aNewTokenIsDeliveredToTheBackend() {
        service.onNewToken("fcm-token-2")
        // The one new token must reach both the push and the voip entries of the user's record.
        host.runUntil { user.pushTokens["push"] == "fcm-token-2" && user.pushTokens["voip"] == "fcm-token-2" }
    }
}
