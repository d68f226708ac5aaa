/*
 * Calls must come in order. createPeerConnectionFactory stores the parameters and listener and
 * builds the factory. createPeerConnection then builds the connection with an audio track in every
 * case and a camera track when a capturer is given. createOffer or setRemoteDescription runs the
 * SDP exchange, and each local description is reported once it is applied. Remote ICE candidates
 * are held in a queue until the remote description is set. close disposes the connection, sources,
 * capturer, factory and EGL base.
 */
package ru.velnevan.app.models.services.webrtc.utils

import android.content.Context

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import org.webrtc.VideoRenderer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

import ru.velnevan.app.utils.logD
import ru.velnevan.app.utils.logE

/**
 * One call's WebRTC side for WebRtcServiceImpl: the factory, the peer connection with the local
 * audio and camera tracks, the offer/answer exchange and the remote ICE candidates. What happens is
 * reported through [PeerConnectionEvents], on WebRTC's signaling thread.
 */
class PeerConnectionClient {

    /**
     * Stream and track ids are fixed. The default size and rate apply to any capture value of zero
     * or below.
     */
    companion object {
        private const val LOG_TAG = "PeerConnectionClient"
        private const val STREAM_ID = "local_stream"
        private const val AUDIO_TRACK_ID = "audio0"
        private const val VIDEO_TRACK_ID = "video0"
        private const val DEFAULT_VIDEO_WIDTH = 1280
        private const val DEFAULT_VIDEO_HEIGHT = 720
        private const val DEFAULT_VIDEO_FPS = 30
    }

    /**
     * Zero for videoWidth, videoHeight or videoFps takes the default capture format. The client reads
     * videoCallEnabled, the capture format and videoMaxBitrate; the other values are kept as given.
     */
    class PeerConnectionParameters(
        val videoCallEnabled: Boolean,
        val loopback: Boolean,
        val tracing: Boolean,
        val videoWidth: Int,
        val videoHeight: Int,
        val videoFps: Int,
        val videoMaxBitrate: Int,
        val videoCodec: String,
        val videoCodecHwAcceleration: Boolean,
        val videoFlexfecEnabled: Boolean,
        val audioStartBitrate: Int,
        val audioCodec: String,
        val noAudioProcessing: Boolean,
        val aecDump: Boolean,
        val useOpenSLES: Boolean,
        val disableBuiltInAEC: Boolean,
        val disableBuiltInAGC: Boolean,
        val disableBuiltInNS: Boolean,
        val enableLevelControl: Boolean,
        val disableWebRtcAGCAndHPF: Boolean,
        val dataChannelParameters: DataChannelParameters?
    )

    /**
     * Settings of a data channel. The app passes none and opens no data channel.
     */
    class DataChannelParameters

    /**
     * onLocalDescription fires only after a description is applied locally. onPeerConnectionError
     * fires at most once per client.
     */
    interface PeerConnectionEvents {
        fun onLocalDescription(sdp: SessionDescription)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<IceCandidate>)
        fun onIceConnected()
        fun onIceDisconnected()
        fun onPeerConnectionClosed()
        fun onPeerConnectionStatsReady(reports: Array<StatsReport>)
        fun onPeerConnectionError(description: String?)
    }

    /**
     * Created with the client and released in close. The renderers share its context through
     * renderContext.
     */
    private val rootEglBase: EglBase = EglBase.create()

    /**
     * The EGL context the local and remote renderers share.
     */
    val renderContext: EglBase.Context
        get() = rootEglBase.eglBaseContext

    /**
     * Null until createPeerConnectionFactory runs, and null again after close.
     */
    private var factory: PeerConnectionFactory? = null
    /**
     * Read from SDP callbacks as well as from callers. It stays null before createPeerConnection
     * succeeds and after close, so public calls on it do nothing then.
     */
    @Volatile
    private var peerConnection: PeerConnection? = null
    private var parameters: PeerConnectionParameters? = null
    private var events: PeerConnectionEvents? = null
    /**
     * Filled in createPeerConnection and used for both the offer and the answer.
     */
    private val sdpMediaConstraints = MediaConstraints()
    private var videoCapturer: VideoCapturer? = null
    /**
     * Lets stopVideoSource and startVideoSource each act once per change of state. close sets it
     * to true.
     */
    private var videoCapturerStopped = false
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    /**
     * Copied in createPeerConnection. onAddStream attaches each renderer to the remote video
     * track.
     */
    private var remoteRenderers: List<VideoRenderer.Callbacks> = emptyList()
    /**
     * Remote candidates that arrive before the remote description; null once it is set.
     */
    private var queuedRemoteCandidates: MutableList<IceCandidate>? = ArrayList()
    /**
     * These flags keep the last choice from setAudioEnabled and setLocalVideoEnabled, so tracks
     * created later in createPeerConnection start in that state.
     */
    private var enableAudio = true
    private var renderVideo = true
    /**
     * Set by the first reportError and never cleared, so later errors are only logged.
     */
    @Volatile
    private var isError = false

    private val pcObserver = object : PeerConnection.Observer {
        override fun onIceCandidate(candidate: IceCandidate) {
            events?.onIceCandidate(candidate)
        }

        // A FAILED state goes through reportError, so it reaches events only if no earlier error
        // was reported. States other than the three listed are only logged.
        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            logD(LOG_TAG, "IceConnectionState: $newState")
            when (newState) {
                PeerConnection.IceConnectionState.CONNECTED -> events?.onIceConnected()
                PeerConnection.IceConnectionState.DISCONNECTED -> events?.onIceDisconnected()
                PeerConnection.IceConnectionState.FAILED -> reportError("ICE connection failed.")
                else -> {}
            }
        }

        // Only the first video track of the stream is rendered, and a stream without video is
        // ignored. Each renderer gets its own VideoRenderer wrapper.
        override fun onAddStream(stream: MediaStream) {
            stream.videoTracks.firstOrNull()?.let { remoteVideoTrack ->
                remoteRenderers.forEach { remoteVideoTrack.addRenderer(VideoRenderer(it)) }
            }
        }
    }

    /**
     * Must run before createPeerConnection, which reports an error if the factory or parameters
     * are missing. PeerConnectionFactory.initialize is a static, process-wide setup, and the
     * factory is then built with default options.
     */
    fun createPeerConnectionFactory(
        context: Context,
        peerConnectionParameters: PeerConnectionParameters,
        events: PeerConnectionEvents
    ) {
        parameters = peerConnectionParameters
        this.events = events
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()
        )
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
    }

    fun createPeerConnection(
        localRender: VideoSink,
        remoteRenders: List<VideoRenderer.Callbacks>,
        videoCapturer: VideoCapturer?,
        iceServers: List<PeerConnection.IceServer>
    ) {
        // Copied into locals so the null checks below hold for the rest of the method.
        val factory = factory
        val parameters = parameters
        if (factory == null || parameters == null) {
            reportError("Peer connection factory is not created.")
            return
        }
        remoteRenderers = remoteRenders.toList()
        // Audio is always requested from the peer. Video is requested only when videoCallEnabled
        // is true; for example, false gives OfferToReceiveVideo "false".
        sdpMediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", parameters.videoCallEnabled.toString())
        )
        // The configuration carries the given ICE servers and otherwise library defaults. A null
        // result is reported and leaves peerConnection unset.
        val peerConnection = factory.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), pcObserver)
        if (peerConnection == null) {
            reportError("Failed to create the peer connection.")
            return
        }
        this.peerConnection = peerConnection

        // The audio track is added in every case. The video block below runs only when a capturer
        // is passed, so passing null gives an audio-only call.
        val audioSource = factory.createAudioSource(MediaConstraints())
        this.audioSource = audioSource
        val audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource)
        audioTrack.setEnabled(enableAudio)
        localAudioTrack = audioTrack
        peerConnection.addTrack(audioTrack, listOf(STREAM_ID))

        if (videoCapturer != null) {
            this.videoCapturer = videoCapturer
            val videoSource = factory.createVideoSource(videoCapturer)
            this.videoSource = videoSource
            // Capture uses the stored parameters, with each value falling back on its own default.
            startCapture(videoCapturer)
            val videoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource)
            videoTrack.setEnabled(renderVideo)
            videoTrack.addSink(localRender)
            localVideoTrack = videoTrack
            peerConnection.addTrack(videoTrack, listOf(STREAM_ID))
        }
    }

    fun createOffer() {
        // The created offer goes to setLocalDescription, which reports it through
        // onLocalDescription once it is applied. A failure goes to reportError. Nothing happens
        // before createPeerConnection.
        peerConnection?.createOffer(sdpObserver(onCreated = ::setLocalDescription), sdpMediaConstraints)
    }

    /**
     * A remote offer is answered; remote candidates queued until now are added.
     */
    fun setRemoteDescription(sdp: SessionDescription) {
        // Queued candidates are applied only once the remote description is set. For an OFFER, an
        // answer is then created and applied locally the same way as an offer. An ANSWER only
        // drains the queue.
        peerConnection?.setRemoteDescription(sdpObserver(onSet = {
            drainRemoteCandidates()
            if (sdp.type == SessionDescription.Type.OFFER) {
                peerConnection?.createAnswer(sdpObserver(onCreated = ::setLocalDescription), sdpMediaConstraints)
            }
        }), sdp)
    }

    fun addRemoteIceCandidate(candidate: IceCandidate) {
        // The lock is shared with drainRemoteCandidates. A candidate either joins the queue before
        // it is drained or, once the queue is null, goes straight to the connection.
        synchronized(this) {
            queuedRemoteCandidates?.let {
                it.add(candidate)
                return
            }
        }
        peerConnection?.addIceCandidate(candidate)
    }

    /**
     * Saved for a track not yet created, and applied at once to an existing track.
     */
    fun setAudioEnabled(enable: Boolean) {
        enableAudio = enable
        localAudioTrack?.setEnabled(enable)
    }

    fun setLocalVideoEnabled(enable: Boolean) {
        renderVideo = enable
        localVideoTrack?.setEnabled(enable)
    }

    /**
     * Repeated calls stop the capturer only once. Nothing happens when no capturer was given.
     */
    fun stopVideoSource() {
        val videoCapturer = videoCapturer ?: return
        if (!videoCapturerStopped) {
            videoCapturer.stopCapture()
            videoCapturerStopped = true
        }
    }

    /**
     * Restarts only after stopVideoSource, with the same format as the first start.
     */
    fun startVideoSource() {
        val videoCapturer = videoCapturer ?: return
        if (videoCapturerStopped) {
            startCapture(videoCapturer)
            videoCapturerStopped = false
        }
    }

    /**
     * Works only for camera capturers. The null handler means the result of the switch is not
     * reported back.
     */
    fun switchCamera() {
        val cameraVideoCapturer = videoCapturer as? CameraVideoCapturer
        if (cameraVideoCapturer == null) {
            logD(LOG_TAG, "Will not switch camera, video capturer is not a camera")
            return
        }
        cameraVideoCapturer.switchCamera(null)
    }

    /**
     * Caps every encoding of the video sender at [maxBitrateKbps].
     */
    fun setVideoMaxBitrate(maxBitrateKbps: Int) {
        // For example, 500 kbps sets maxBitrateBps to 500000 on each encoding of each video
        // sender. Inputs above Int.MAX_VALUE / 1000 overflow the product. A rejected setParameters
        // is logged, not reported.
        peerConnection?.senders
            ?.filter { it.track()?.kind() == MediaStreamTrack.VIDEO_TRACK_KIND }
            ?.forEach { sender ->
                val rtpParameters = sender.parameters
                rtpParameters.encodings.forEach { it.maxBitrateBps = maxBitrateKbps * 1000 }
                if (!sender.setParameters(rtpParameters)) {
                    logE(LOG_TAG, "RtpSender.setParameters failed.")
                }
            }
    }

    /**
     * Releases in a fixed order: the connection, then the sources and capturer, then the factory,
     * then the EGL base. The track fields are only dropped here, not disposed.
     * onPeerConnectionClosed is sent last.
     */
    fun close() {
        peerConnection?.dispose()
        peerConnection = null
        audioSource?.dispose()
        audioSource = null
        videoCapturer?.let {
            it.stopCapture()
            it.dispose()
        }
        videoCapturer = null
        videoCapturerStopped = true
        videoSource?.dispose()
        videoSource = null
        localAudioTrack = null
        localVideoTrack = null
        factory?.dispose()
        factory = null
        rootEglBase.release()
        events?.onPeerConnectionClosed()
    }

    /**
     * Returns without starting when no parameters are stored. Each value falls back separately;
     * for example, 0, 0 and 15 fps give 1280x720 at 15 fps.
     */
    private fun startCapture(videoCapturer: VideoCapturer) {
        val parameters = parameters ?: return
        videoCapturer.startCapture(
            parameters.videoWidth.takeIf { it > 0 } ?: DEFAULT_VIDEO_WIDTH,
            parameters.videoHeight.takeIf { it > 0 } ?: DEFAULT_VIDEO_HEIGHT,
            parameters.videoFps.takeIf { it > 0 } ?: DEFAULT_VIDEO_FPS
        )
    }

    /**
     * The listener gets the SDP only after the connection accepts it, so a description that failed
     * to apply is never reported.
     */
    private fun setLocalDescription(sdp: SessionDescription) {
        peerConnection?.setLocalDescription(sdpObserver(onSet = { events?.onLocalDescription(sdp) }), sdp)
    }

    /**
     * Takes the queue and sets the field to null under the lock, then adds the candidates outside
     * the lock. After that, addRemoteIceCandidate adds candidates directly, and a second drain
     * finds null and adds nothing.
     */
    private fun drainRemoteCandidates() {
        val queued = synchronized(this) {
            queuedRemoteCandidates.also { queuedRemoteCandidates = null }
        }
        queued?.forEach { peerConnection?.addIceCandidate(it) }
    }

    /**
     * Every error is logged, but only the first one is passed to events.
     */
    private fun reportError(description: String) {
        logE(LOG_TAG, "Peer connection error: $description")
        if (!isError) {
            isError = true
            events?.onPeerConnectionError(description)
        }
    }

    /**
     * Builds an SdpObserver from two optional lambdas. Any lambda not given does nothing, and both
     * failure callbacks go to reportError.
     */
    private fun sdpObserver(
        onCreated: (SessionDescription) -> Unit = {},
        onSet: () -> Unit = {}
    ) = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) = onCreated(sdp)
        override fun onSetSuccess() = onSet()
        override fun onCreateFailure(error: String?) = reportError("createSDP error: $error")
        override fun onSetFailure(error: String?) = reportError("setSDP error: $error")
    }
}
