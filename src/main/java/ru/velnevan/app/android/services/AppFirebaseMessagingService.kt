/*
 * Receives Firebase Cloud Messaging callbacks: it stores and forwards new push tokens and routes
 * incoming messages. Every message first triggers a notifications check. Messages with a data
 * payload are copied into a Bundle for PushMessagesResolver. Messages without data are shown
 * directly as a system notification on the general channel.
 */
package ru.velnevan.app.android.services

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject
import ru.velnevan.app.R
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.push_messages.PushMessagesResolver
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.utils.getNotificationsManager
import ru.velnevan.app.utils.getPendingIntentActivity

class AppFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Services are injected lazily through Koin, so each is resolved on its first use inside a
     * callback.
     */
    private val deliverPushTokenService: DeliverPushTokenService by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()
    private val pushMessagesResolver: PushMessagesResolver by inject()
    private val notificationsService: NotificationsService by inject()

    companion object {
        private const val LOG_TAG = "FirebaseMessaging"
    }

    /**
     * The old token is cleared before the new one is saved, and sending starts only when a user
     * authorization token exists.
     */
    override fun onNewToken(token: String) {
        deliverPushTokenService.clearPushToken()
        deliverPushTokenService.saveNewPushToken(token)
        if (userAuthorizationService.token != null) deliverPushTokenService.startSendPushTokenIfNeed()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Runs for every message, data or not, before the payload is inspected.
        notificationsService.checkForNewNotifications()

        if (message.data.isNotEmpty()) {
            Bundle().apply {
                // Each data entry becomes a string extra under the same key, because FCM data
                // values are strings.
                message.data.forEach {
                    putString(it.key, it.value)
                }
            }.let { bundle ->
                pushMessagesResolver.resolve(bundle)
            }
        } else {
            // FCM calls this method for notification-only messages only while the app is in the
            // foreground; in the background the system shows them itself.
            sendNotification(message)
        }
    }

    @Suppress("DEPRECATION")
    private fun sendNotification(message: RemoteMessage) {
        getNotificationsManager(applicationContext).apply {
            // The fixed id 3003 means each new notification replaces the one shown before. If the
            // message has no notification part, the title and text stay empty. Tapping it opens
            // MainActivity with the notification's link, which DeepLinkResolver routes.
            NotificationCompat.Builder(applicationContext, AndroidNotificationChannelsManager.CHANNEL_NOTIFICATIONS)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(
                    message.notification?.title
                )
                .setContentText(
                    message.notification?.body
                )
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(
                    getPendingIntentActivity(
                        applicationContext,
                        Intent(applicationContext, MainActivity::class.java).setData(message.notification?.link)
                    )
                )
                .build()
                .let { notification ->
                    notify(3003, notification)
                }
        }
    }

}
