// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from PeerConnectionClient, its one caller: the factory makes peer connections, sources
// and tracks that carry no media, and owns the signaling thread on which the peer connections
// tell their observers what happened.
package org.webrtc

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PeerConnectionFactory private constructor() {

    class InitializationOptions private constructor(internal val applicationContext: Context) {
        class Builder internal constructor(private val applicationContext: Context) {
            fun createInitializationOptions(): InitializationOptions = InitializationOptions(applicationContext)
        }

        companion object {
            @JvmStatic
            fun builder(applicationContext: Context): Builder = Builder(applicationContext)
        }
    }

    class Builder internal constructor() {
        fun createPeerConnectionFactory(): PeerConnectionFactory {
            checkNotNull(applicationContext) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory()
        }
    }

    private val signalingThread: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "signaling_thread").apply { isDaemon = true }
    }

    /**
     * The ICE servers are not contacted: there is no network media here, so the only candidate
     * gathered is a host one.
     */
    fun createPeerConnection(
        rtcConfig: PeerConnection.RTCConfiguration,
        observer: PeerConnection.Observer
    ): PeerConnection? = PeerConnection(observer, signalingThread)

    fun createAudioSource(constraints: MediaConstraints): AudioSource = AudioSource()

    fun createAudioTrack(id: String, source: AudioSource): AudioTrack = AudioTrack(id)

    fun createVideoSource(capturer: VideoCapturer): VideoSource = VideoSource()

    fun createVideoTrack(id: String, source: VideoSource): VideoTrack = VideoTrack(id)

    /**
     * Callbacks already queued on the signaling thread still run; then the thread ends.
     */
    fun dispose() {
        signalingThread.shutdown()
    }

    companion object {
        @Volatile
        private var applicationContext: Context? = null

        @JvmStatic
        fun initialize(options: InitializationOptions) {
            applicationContext = options.applicationContext
        }

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
