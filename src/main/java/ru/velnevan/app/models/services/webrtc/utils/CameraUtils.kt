package ru.velnevan.app.models.services.webrtc.utils

import android.content.Context
import org.webrtc.VideoCapturer
import ru.velnevan.app.models.services.webrtc.CustomCamera2Enumerator

/**
 * Выбор камеры: сначала фронтальная, потом задняя.
 */
internal fun createVideoCapturer(context: Context): VideoCapturer? {

    val enumerator = CustomCamera2Enumerator(context)

    // Сначала пробуем фронтальную камеру
    val deviceNames = enumerator.deviceNames

    // Two passes over the same list mean every front camera is tried before any back camera,
    // whatever order the devices are listed in.
    deviceNames.forEach { deviceName ->
        if (enumerator.isFrontFacing(deviceName)) {
            // If creating a capturer returns null, the loop moves on to the next front camera.
            val videoCapturer: VideoCapturer? = enumerator.createCapturer(deviceName, null)

            videoCapturer?.let {
                // A non-local return from the inline forEach, which ends the whole function.
                return it
            }
        }
    }

    // Если фронтальной нет или её не удалось захватить - используем заднюю
    deviceNames.forEach { deviceName ->
        if (!enumerator.isFrontFacing(deviceName)) {
            val videoCapturer: VideoCapturer? = enumerator.createCapturer(deviceName, null)

            videoCapturer?.let {
                return it
            }
        }
    }

    // Reached when there are no devices or every capturer creation returned null, so callers must
    // handle the absence of a camera.
    return null
}
