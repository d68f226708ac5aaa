/*
 * Describes a video consultation call. init takes a consultation id and returns a Completable.
 * startCall renders the call into a local and a remote SurfaceViewRenderer, and ICE connection
 * outcomes are published on a subject.
 */
package ru.velnevan.app.models.services.webrtc

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

import org.webrtc.SurfaceViewRenderer

interface WebRtcService {
    fun init(consultationId: Long) : Completable

    fun setMuteState(mute: Boolean)
    fun switchCamera()
    fun startCall(localSurfaceView: SurfaceViewRenderer, remoteSurfaceView: SurfaceViewRenderer)
    fun setLocalVideoEnabled(enabled: Boolean)
    fun pauseLocalVideo()
    fun resumeLocalVideo()

    /**
     * A PublishSubject does not replay, so a late subscriber misses events emitted before it
     * subscribed.
     */
    val onConnectionEstablishedSubject: PublishSubject<IceConnectionEvent>

    fun disconnect()
    fun endCall(endInitiator: Boolean)
    fun close()
}
