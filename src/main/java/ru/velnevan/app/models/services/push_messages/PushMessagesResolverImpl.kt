/*
 * Routes an incoming push payload, by its "type" string extra, to one of four handlers: a
 * consultation-started popup, an incoming call, cancelling that call, or an assistant-availability
 * signal. Both incoming-call paths first fill incomingCallDataHolder through initIncomingCallInfo
 * and only then read incomingCallData, so that call must complete before the data is used. A
 * visible app gets the call screen started directly after an asynchronous load, while a hidden app
 * blocks on the load and posts a full-screen notification with id 1001. The cancel handler removes
 * the notification with that same id and stops the incomingCallNotificator that the hidden-app
 * path started.
 */
package ru.velnevan.app.models.services.push_messages

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.queue.CallFlag
import ru.velnevan.app.models.data.queue.CallSettings
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.incoming_call.IncomingCallDataHolder
import ru.velnevan.app.models.services.incoming_call.IncomingCallNotificator
import ru.velnevan.app.models.services.incoming_call.IncomingCallObserver
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.ui.MainActivity
import ru.velnevan.app.ui.consultation_started.ConsultationStartedPopup
import ru.velnevan.app.ui.lock_screen_incoming_call.LockScreenIncomingCallActivity
import ru.velnevan.app.utils.AppLifecycleListener
import ru.velnevan.app.utils.getNotificationsManager
import ru.velnevan.app.utils.getPendingIntentActivity
import ru.velnevan.app.utils.logD

class PushMessagesResolverImpl(
    private val context: Context,
    private val userAuthorizationService: UserAuthorizationService,
    private val incomingCallDataHolder: IncomingCallDataHolder,
    private val incomingCallObserver: IncomingCallObserver
) : PushMessagesResolver, KoinComponent {

    /**
     * Payload "type" values compared in resolve; any other value, including a missing one, is only
     * logged.
     */
    companion object {
        private const val LOG_TAG = "PushMessagesResolver"
        private const val PARAM_TYPE = "type"
        private const val TYPE_INCOMING_CALL = "incoming_call_2"
        private const val TYPE_CANCEL_INCOMING_CALL = "cancel_incoming_call"
        private const val TYPE_ORDER_STARTED = "order_started"
        private const val TYPE_ORDER_ASSISTANT = "order_assistant"
    }

    /**
     * Koin's inject() resolves these lazily on first access, unlike the constructor dependencies.
     */
    private val pinCodeService: PinCodeService by inject()
    private val screensManager: ScreensManager by inject()
    private val chatAssistant: ChatAssistantRepository by inject()
    private val notificationsService: NotificationsService by inject()

    private val incomingCallNotificator: IncomingCallNotificator by inject()

    /**
     * Keeps the asynchronous subscription made in callingVisibleApp.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Entry point for one push's extras; it returns after logging when "type" is absent, and
     * unmatched types fall through to the else branch.
     */
    override fun resolve(extras: Bundle) {
        logD(LOG_TAG, "Try resolve intent extras...")
        val type: String? = extras.getString(PARAM_TYPE)
        Log.d(LOG_TAG, "Type ${type}")
        if (type == null) {
            Log.d(LOG_TAG, "Type is null. Exit")
            return
        }
        when (type) {
            TYPE_ORDER_STARTED -> {
                resolveStartedConsultation(extras)
            }
            TYPE_CANCEL_INCOMING_CALL -> {
                resolveCancelIncomingCall()
            }
            TYPE_INCOMING_CALL -> {
                resolveIncomingCall(extras)
            }
            TYPE_ORDER_ASSISTANT -> {
                resolveOrderAssistant()
            }
            else -> {
                Log.d(LOG_TAG, "Unknown type: ${type}. Exit")
            }
        }
    }

    private fun resolveStartedConsultation(extras: Bundle) {
        Log.d(LOG_TAG, "Resolve started consultation...")
        // Ids arrive as strings; toLongOrNull turns non-numeric or out-of-range text (e.g. "abc",
        // "99999999999999999999") into null, which ends handling.
        val orderId: Long? = extras.getString("orderId")?.toLongOrNull()
        if (orderId == null) {
            Log.d(LOG_TAG, "Order ID is null. Exit")
            return
        }
        // No popup is added when screensManager reports a screen for this order id as already
        // shown.
        val isChatScreenShown = screensManager.verifyShowScreen(orderId.toString())
        if (isChatScreenShown) {
            Log.d(LOG_TAG, "Chat is open")
            return
        }
        // The popup is shown only when no PIN entry is pending; otherwise the push is dropped, not
        // deferred.
        val needShowPinCode = pinCodeService.checkIsNeedEnterPinCode()
        if (!needShowPinCode) {
            screensManager.showScreen(ConsultationStartedPopup.newInstance(orderId))
        }
    }

    private fun resolveIncomingCall(extras: Bundle) {
        Log.d(LOG_TAG, "Resolve incoming call...")
        // Authorization is checked before either id is parsed, so an unauthorized user gets
        // nothing even for a well-formed payload.
        if (!userAuthorizationService.isAuthorized()) {
            Log.d(LOG_TAG, "User not authorized. Exit")
            return
        }
        val orderId: Long? = extras.getString("orderId")?.toLongOrNull()
        if (orderId == null) {
            Log.d(LOG_TAG, "Order ID is null. Exit")
            return
        }
        val chatId: Long? = extras.getString("chatId")?.toLongOrNull()
        if (chatId == null) {
            Log.d(LOG_TAG, "Chat ID is null. Exit")
            return
        }
        // Visibility picks the path: an activity start for a foreground app, a notification for a
        // background one.
        val isAppVisible = AppLifecycleListener.isVisible()
        if (isAppVisible) {
            callingVisibleApp(orderId, chatId)
        } else {
            callingInvisibleApp(orderId, chatId)
        }
    }

    /**
     * Asynchronous: prepareCallIntent runs only in the success callback because it reads
     * incomingCallData, which is valid only after the load finishes; on error the failure is
     * recorded and no call UI appears.
     */
    private fun callingVisibleApp(orderId: Long, chatId: Long) {
        Log.d(LOG_TAG, "Signaling service connected. No need for incoming call screen. Exit")
        disposable.add(
            incomingCallDataHolder.initIncomingCallInfo(orderId, chatId)
                .subscribe(
                    {
                        context.startActivity(prepareCallIntent())
                    },
                    {
                        FirebaseCrashlytics.getInstance().recordException(it)
                        Log.d(LOG_TAG, "Failed to init incoming call")
                    }
                )
        )
    }

    /**
     * blockingAwait makes the calling thread wait for the load; any exception from the load or
     * from building or posting the notification is caught below, so no notification appears.
     */
    private fun callingInvisibleApp(orderId: Long, chatId: Long) {
        try {
            incomingCallDataHolder.initIncomingCallInfo(orderId, chatId).blockingAwait()
            // A null specialization becomes an empty text in the notification.
            val specializationName: String = incomingCallDataHolder.incomingCallData.specializationName ?: ""
            val callerFullName: String = incomingCallDataHolder.incomingCallData.callerFullName

            val intent: Intent = Intent(context, LockScreenIncomingCallActivity::class.java)
            // This one PendingIntent serves both as the call-card click action and as the
            // full-screen intent.
            val pendingIntent: PendingIntent = getPendingIntentActivity(context, intent)

            // Started before the notification is posted; resolveCancelIncomingCall is where it is
            // ended.
            incomingCallNotificator.startNotification()

            val notificationSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, AndroidNotificationChannelsManager.CHANNEL_ID_INCOMING_CALLS)
                .setSmallIcon(R.drawable.ic_phone)
                .setContent(initNotificationContent(specializationName, callerFullName, pendingIntent))
                .setCustomContentView(initNotificationContentView(specializationName, callerFullName, pendingIntent))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAllowSystemGeneratedContextualActions(false)
                .setFullScreenIntent(pendingIntent, true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setGroupSummary(true)
            // Below Android O the pattern is: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate
            // 1000 ms; from O onward the notification channel governs vibration.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setVibrate(longArrayOf(0L, 1000L, 500L, 1000L))
            }
            // Priority matters only below Android O; from O onward the channel's importance
            // applies.
            builder.priority = NotificationCompat.PRIORITY_MAX
            val notification: Notification = builder.setSound(notificationSoundUri).build()
            // Fixed id 1001 lets resolveCancelIncomingCall remove exactly this notification, and a
            // repeat call replaces it.
            getNotificationsManager(context).notify(1001, notification)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Runs whatever state the call is in: stops the notificator, tells the observer about the
     * remote rejection, then cancels id 1001.
     */
    private fun resolveCancelIncomingCall() {
        incomingCallNotificator.endNotification()
        incomingCallObserver.onIncomingCallRemotelyRejected()

        getNotificationsManager(context).cancel(1001)
    }

    /**
     * Binds the launcher icon, both texts and the call-card click to the n_content_incoming_call
     * layout for setContent.
     */
    private fun initNotificationContent(
        specializationName: String,
        callerFullName: String,
        pendingIntent: PendingIntent
    ): RemoteViews {
        val contentView: RemoteViews = RemoteViews(context.packageName, R.layout.n_content_incoming_call)
        contentView.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher)
        contentView.setTextViewText(R.id.tvSpecialization, specializationName)
        contentView.setTextViewText(R.id.tvFullName, callerFullName)
        contentView.setOnClickPendingIntent(R.id.vgNotificationCallCardCall, pendingIntent)
        return contentView
    }

    /**
     * Same bindings as initNotificationContent but on the n_content_view_incoming_call layout,
     * used as the custom content view.
     */
    private fun initNotificationContentView(
        specializationName: String,
        callerFullName: String,
        pendingIntent: PendingIntent
    ): RemoteViews {
        val contentView: RemoteViews = RemoteViews(context.packageName, R.layout.n_content_view_incoming_call)
        contentView.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher)
        contentView.setTextViewText(R.id.tvSpecialization, specializationName)
        contentView.setTextViewText(R.id.tvFullName, callerFullName)
        contentView.setOnClickPendingIntent(R.id.vgNotificationCallCardCall, pendingIntent)
        return contentView
    }

    /**
     * Reads orderId and chatId from incomingCallDataHolder, so it must only be called after
     * initIncomingCallInfo has completed.
     */
    private fun prepareCallIntent(): Intent {
        val callSettings: CallSettings = CallSettings(
            incomingCallDataHolder.incomingCallData.orderId,
            incomingCallDataHolder.incomingCallData.chatId,
            true,
            true,
            true,
            CallFlag.CALL
        )
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
        // Activity; assigning flags replaces any flags the generated intent already had.
        return MainActivity.generateStartCallIntent(context, callSettings).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * Emits true on onAssistantExistenceChanged only while the assistant chat is not open; if it
     * is open, nothing is emitted.
     */
    private fun resolveOrderAssistant() {
        val assistantAlreadyOpen = chatAssistant.isChatOpen()
        if (!assistantAlreadyOpen) {
            notificationsService.onAssistantExistenceChanged.onNext(true)
        }
    }
}
