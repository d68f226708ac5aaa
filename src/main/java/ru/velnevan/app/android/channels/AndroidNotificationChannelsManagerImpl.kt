/*
 * Registers three notification channels with the system on Android O and later: incoming calls,
 * file saving and general notifications. Each channel is built, configured in apply, then handed
 * to the notification manager. Its id comes from the interface constants, so builders elsewhere
 * post to a matching channel.
 */
package ru.velnevan.app.android.channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import ru.velnevan.app.utils.getNotificationsManager

class AndroidNotificationChannelsManagerImpl : AndroidNotificationChannelsManager {

    override fun initChannels(context: Context) {
        // Channels exist only from API 26; on older versions nothing is registered and
        // notifications carry no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            with(getNotificationsManager(context)) {
                //create notification channels

                NotificationChannel(
                    AndroidNotificationChannelsManager.CHANNEL_ID_INCOMING_CALLS,
                    "Входящий звонок",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Обрабатывает входящие аудио- и видеозвонки"
                    // The pattern alternates off and on durations in milliseconds: start at once,
                    // vibrate 1000, pause 500, vibrate 1000.
                    vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                    enableLights(true)
                    enableVibration(true)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }.let { channel ->
                    createNotificationChannel(channel)
                }
                // Creating a channel whose id already exists only updates its name and
                // description, so importance changes made here don't reach devices that already
                // have the channel.
                NotificationChannel(
                    AndroidNotificationChannelsManager.CHANNEL_SAVE_FILE,
                    "Запись файла",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "Обрабатывает запись файла"
                }.let { channel ->
                    createNotificationChannel(channel)
                }
                NotificationChannel(
                    AndroidNotificationChannelsManager.CHANNEL_NOTIFICATIONS,
                    "Показ уведомления",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "Обрабатывает уведомление"
                }.let { channel ->
                    createNotificationChannel(channel)
                }
            }
        }

    }

}
