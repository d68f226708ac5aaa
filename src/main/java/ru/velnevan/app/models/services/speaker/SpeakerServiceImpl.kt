/*
 * Switches the speakerphone through AudioManager and follows wired headset plug events. The
 * observer registers the headset receiver on ON_CREATE and unregisters it on ON_DESTROY, so
 * headset changes are seen only once it is added to a lifecycle.
 */
package ru.velnevan.app.models.services.speaker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import ru.velnevan.app.utils.audioManager

class SpeakerServiceImpl(private val context: Context) : SpeakerService {

    companion object {
        private const val STATE_UNKNOWN = -1
        private const val STATE_UNPLUGGED = 0
        private const val STATE_PLUGGED = 1

        private const val EXTRA_STATE = "state"
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing state extra gives STATE_UNKNOWN and changes nothing. Unplugging calls
            // enable(true), and plugging in calls enable(false).
            when (intent.getIntExtra(EXTRA_STATE, STATE_UNKNOWN)) {
                STATE_UNPLUGGED -> enable(true)
                STATE_PLUGGED -> enable(false)
            }
        }
    }

    override val lifecycleSpeakerServiceObserver: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_CREATE) {
            context.registerReceiver(broadcastReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here it is caught and printed.
            try {
                context.unregisterReceiver(broadcastReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun isEnabled(): Boolean {
        return context.audioManager.isSpeakerphoneOn
    }

    override fun enable(enable: Boolean) {
        context.audioManager.mode = if (enable) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        // With a wired headset on, the speaker stays off even for enable(true), though the mode
        // still becomes MODE_IN_COMMUNICATION.
        context.audioManager.isSpeakerphoneOn = enable && !context.audioManager.isWiredHeadsetOn
    }
}
