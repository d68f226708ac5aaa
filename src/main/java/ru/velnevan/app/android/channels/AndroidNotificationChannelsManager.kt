/*
 * Declares how the app registers its notification channels, and the channel ids that notification
 * builders must pass.
 */
package ru.velnevan.app.android.channels

import android.content.Context

interface AndroidNotificationChannelsManager {

    fun initChannels(context: Context)

    companion object {
        const val CHANNEL_ID_INCOMING_CALLS = "CHANNEL_ID_INCOMING_CALLS"
        const val CHANNEL_SAVE_FILE = "CHANNEL_SAVE_FILE"
        const val CHANNEL_NOTIFICATIONS = "CHANNEL_NOTIFICATIONS"
    }
}
