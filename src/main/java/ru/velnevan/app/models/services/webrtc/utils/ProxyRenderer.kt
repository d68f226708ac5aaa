/*
 * Forwards frames to a target that can be swapped at any time; both methods lock this object, so
 * once setTarget returns, no frame reaches the old target.
 */
package ru.velnevan.app.models.services.webrtc.utils

import org.webrtc.VideoRenderer

internal class ProxyRenderer : VideoRenderer.Callbacks {

    private var target: VideoRenderer.Callbacks? = null

    @Synchronized
    override fun renderFrame(frame: VideoRenderer.I420Frame) {
        val target = target

        // With no target the frame is still handed back through renderFrameDone, so it is released
        // rather than held.
        if (target == null) {
            // Не отображаем, просто освобождаем фрейм
            VideoRenderer.renderFrameDone(frame)
            return
        }

        target.renderFrame(frame)
    }

    @Synchronized
    fun setTarget(target: VideoRenderer.Callbacks?) {
        this.target = target
    }
}
