/*
 * Signals an incoming call by vibrating in a repeating pattern until endNotification cancels the
 * vibrator. Nothing starts when the ringer is silent or the device has no vibrator. On Android O
 * and later the waveform is sent with alarm audio attributes; older versions use the pattern-based
 * call.
 */
package ru.velnevan.app.models.services.incoming_call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import ru.velnevan.app.utils.audioManager
import ru.velnevan.app.utils.getVibratorService

class IncomingCallNotificatorImpl(
    private val context: Context
) : IncomingCallNotificator {

    /**
     * Alternating off/on durations in milliseconds, starting with a 0 ms delay. One pass lasts
     * 4600 ms, and repeat index 0 replays it from the start.
     */
    private val vibrationPattern = longArrayOf(0, 400, 1000, 400, 1000, 400, 1000, 400)

    @Synchronized
    override fun startNotification() {
        val audioManager = context.audioManager
        val vibratorService = context.getVibratorService()
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) return
        if (vibratorService.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, 0)
                val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
                vibratorService.vibrate(vibrationEffect, attributes)
            } else {
                vibratorService.vibrate(vibrationPattern, 0)
            }
        } else {
            return
        }
    }

    override fun endNotification() {
        context.getVibratorService().cancel()
    }
}
