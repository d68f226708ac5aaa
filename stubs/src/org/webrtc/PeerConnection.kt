// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from its callers (WebRtcServiceImpl builds the ICE servers, PeerConnectionClient drives
// the rest). With no network media, it models the signaling side only:
// - createOffer/createAnswer make a session description with one media line per local track or
//   per kind asked for (OfferToReceiveAudio/Video), or, for an answer, per media line of the offer;
// - setLocalDescription/setRemoteDescription follow the offer/answer states (stable,
//   have-local-offer, have-remote-offer) and fail in a wrong one;
// - the first local description gathers one host candidate on 127.0.0.1;
// - a remote description with video brings a remote stream with one video track;
// - once both descriptions are set, ICE goes CHECKING -> CONNECTED; close() goes to CLOSED.
// Observers are told on the factory's signaling thread; after close() only CLOSED is told.
package org.webrtc

import java.util.concurrent.ExecutorService
import kotlin.random.Random

/**
 * Models a connection's offer/answer and ICE states in memory and posts every observer call to the
 * shared signaling thread. Unlike the library, no ICE checks or media run, so candidates given to
 * addIceCandidate are only stored and never read, and the state changes follow from the
 * descriptions alone.
 */
class PeerConnection internal constructor(
    private val observer: Observer,
    private val signalingThread: ExecutorService
) {

    enum class IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    private enum class SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    class IceServer private constructor(
        @JvmField val urls: List<String>,
        @JvmField val username: String,
        @JvmField val password: String
    ) {
        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""

            fun setUsername(username: String): Builder = apply { this.username = username }

            fun setPassword(password: String): Builder = apply { this.password = password }

            fun createIceServer(): IceServer = IceServer(urls, username, password)
        }

        companion object {
            @JvmStatic
            fun builder(urls: List<String>): Builder = Builder(urls)
        }
    }

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>)

    /**
     * The library's Observer has more callbacks, such as onSignalingChange and
     * onIceGatheringChange; this one has only these three, so signaling and gathering changes are
     * never reported.
     */
    interface Observer {
        fun onIceConnectionChange(newState: IceConnectionState)
        fun onIceCandidate(candidate: IceCandidate)
        fun onAddStream(stream: MediaStream)
    }

    private val sessionId = Random.nextLong(1, Long.MAX_VALUE)
    private val senderList = ArrayList<RtpSender>()
    private val remoteCandidates = ArrayList<IceCandidate>()
    private var signalingState = SignalingState.STABLE
    private var iceConnectionState = IceConnectionState.NEW
    private var localDescription: SessionDescription? = null
    private var remoteDescription: SessionDescription? = null
    private var remoteStream: MediaStream? = null

    val senders: List<RtpSender>
        @Synchronized get() = senderList.toList()

    @Synchronized
    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): RtpSender =
        RtpSender(track, streamIds).also { senderList.add(it) }

    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) =
        createDescription(SessionDescription.Type.OFFER, sdpObserver, constraints)

    fun createAnswer(sdpObserver: SdpObserver, constraints: MediaConstraints) =
        createDescription(SessionDescription.Type.ANSWER, sdpObserver, constraints)

    @Synchronized
    fun setLocalDescription(sdpObserver: SdpObserver, sdp: SessionDescription) {
        val next = nextState(sdp.type, local = true)
            ?: return post { sdpObserver.onSetFailure("Failed to set local ${sdp.type} in state $signalingState.") }
        signalingState = next
        val firstLocalDescription = localDescription == null
        localDescription = sdp
        post { sdpObserver.onSetSuccess() }
        if (firstLocalDescription) {
            val candidate = IceCandidate(
                "0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 ${HOST_PORT_BASE + (sessionId % 10000)} typ host generation 0"
            )
            post { observer.onIceCandidate(candidate) }
        }
        connectWhenBothDescriptionsSet()
    }

    @Synchronized
    fun setRemoteDescription(sdpObserver: SdpObserver, sdp: SessionDescription) {
        val next = nextState(sdp.type, local = false)
            ?: return post { sdpObserver.onSetFailure("Failed to set remote ${sdp.type} in state $signalingState.") }
        signalingState = next
        remoteDescription = sdp
        if (remoteStream == null && sdp.description.contains("m=video")) {
            val stream = MediaStream().apply { videoTracks.add(VideoTrack("remote_video")) }
            remoteStream = stream
            post { observer.onAddStream(stream) }
        }
        post { sdpObserver.onSetSuccess() }
        connectWhenBothDescriptionsSet()
    }

    /**
     * Kept for the remote description; false before there is one or after close.
     */
    @Synchronized
    fun addIceCandidate(candidate: IceCandidate): Boolean {
        if (signalingState == SignalingState.CLOSED || remoteDescription == null) return false
        remoteCandidates.add(candidate)
        return true
    }

    @Synchronized
    fun close() {
        if (signalingState == SignalingState.CLOSED) return
        signalingState = SignalingState.CLOSED
        iceConnectionState = IceConnectionState.CLOSED
        remoteStream?.videoTracks?.forEach { it.dispose() }
        signalingThread.execute { observer.onIceConnectionChange(IceConnectionState.CLOSED) }
    }

    /**
     * The library's dispose also frees its senders and native objects after closing; here it only
     * closes, so senders and local tracks stay as they are.
     */
    fun dispose() {
        close()
    }

    @Synchronized
    private fun createDescription(type: SessionDescription.Type, sdpObserver: SdpObserver, constraints: MediaConstraints) {
        if (type == SessionDescription.Type.ANSWER && signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            return post { sdpObserver.onCreateFailure("No remote offer to answer in state $signalingState.") }
        }
        val kinds = if (type == SessionDescription.Type.ANSWER) {
            MEDIA_KINDS.filter { remoteDescription!!.description.contains("m=$it ") }
        } else {
            MEDIA_KINDS.filter { kind ->
                senderList.any { it.track()?.kind() == kind } ||
                    constraints.mandatory.any { it.key == "OfferToReceive" + kind.replaceFirstChar(Char::uppercase) && it.value == "true" }
            }
        }
        // The text has no a=ice-ufrag, a=ice-pwd or a=fingerprint lines, which the library's
        // descriptions carry, so only this stub can read what it writes.
        val text = StringBuilder("v=0\r\no=- $sessionId 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        text.append("a=group:BUNDLE ${kinds.indices.joinToString(" ")}\r\n")
        kinds.forEachIndexed { mid, kind ->
            val sender = senderList.firstOrNull { it.track()?.kind() == kind }
            val payloads = if (kind == MediaStreamTrack.AUDIO_TRACK_KIND) listOf("111 opus/48000/2") else listOf("96 VP8/90000", "98 H264/90000")
            text.append("m=$kind 9 UDP/TLS/RTP/SAVPF ${payloads.joinToString(" ") { it.substringBefore(' ') }}\r\n")
            text.append("c=IN IP4 0.0.0.0\r\na=mid:$mid\r\na=${if (sender != null) "sendrecv" else "recvonly"}\r\n")
            sender?.let { text.append("a=msid:${it.streamIds.firstOrNull() ?: "-"} ${it.track()!!.id()}\r\n") }
            payloads.forEach { text.append("a=rtpmap:$it\r\n") }
        }
        val sdp = SessionDescription(type, text.toString())
        post { sdpObserver.onCreateSuccess(sdp) }
    }

    private fun nextState(type: SessionDescription.Type, local: Boolean): SignalingState? {
        val offer = type == SessionDescription.Type.OFFER
        return when {
            offer && local && signalingState in listOf(SignalingState.STABLE, SignalingState.HAVE_LOCAL_OFFER) -> SignalingState.HAVE_LOCAL_OFFER
            offer && !local && signalingState in listOf(SignalingState.STABLE, SignalingState.HAVE_REMOTE_OFFER) -> SignalingState.HAVE_REMOTE_OFFER
            !offer && local && signalingState == SignalingState.HAVE_REMOTE_OFFER -> SignalingState.STABLE
            !offer && !local && signalingState == SignalingState.HAVE_LOCAL_OFFER -> SignalingState.STABLE
            else -> null
        }
    }

    private fun connectWhenBothDescriptionsSet() {
        if (localDescription != null && remoteDescription != null && iceConnectionState == IceConnectionState.NEW) {
            listOf(IceConnectionState.CHECKING, IceConnectionState.CONNECTED).forEach { state ->
                iceConnectionState = state
                post { observer.onIceConnectionChange(state) }
            }
        }
    }

    private fun post(block: () -> Unit) {
        signalingThread.execute {
            if (synchronized(this) { signalingState != SignalingState.CLOSED }) block()
        }
    }

    private companion object {
        val MEDIA_KINDS = listOf(MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND)
        const val HOST_PORT_BASE = 50000
    }
}
