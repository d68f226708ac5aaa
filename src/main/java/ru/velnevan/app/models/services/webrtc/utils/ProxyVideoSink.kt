/*
 * Passes each VideoFrame to a swappable target under this object's lock; frames arriving while no
 * target is set are skipped.
 */
package ru.velnevan.app.models.services.webrtc.utils

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class ProxyVideoSink : VideoSink {

    private var target: VideoSink? = null

    @Synchronized
    override fun onFrame(frame: VideoFrame) {
        target?.onFrame(frame)
    }

    @Synchronized
    fun setTarget(target: VideoSink?) {
        this.target = target
    }
}
