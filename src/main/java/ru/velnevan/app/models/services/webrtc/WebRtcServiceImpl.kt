/*
 * Joins a telemedicine consultation and runs a one-to-one WebRTC video call inside it. init asks
 * the backend for room settings, subscribes to incoming signaling commands and opens the signaling
 * channel. startCall then binds two surface renderers, builds the peer connection with ICE servers
 * from the signaling service and creates an offer. Remote answers and candidates arrive through
 * the command subscription, while local descriptions and candidates leave through the peer
 * connection callbacks. releaseWebRtcResources tears down the renderers and the client after
 * endCall, an ICE disconnect or a peer error.
 */
package ru.velnevan.app.models.services.webrtc

import android.content.Context

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoRenderer

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostTelemedJoinRequestBody
import ru.velnevan.app.models.services.webrtc.signaling.IncomingCommand
import ru.velnevan.app.models.services.webrtc.signaling.WebRtcSignalingService
import ru.velnevan.app.models.services.webrtc.utils.PeerConnectionClient
import ru.velnevan.app.models.services.webrtc.utils.ProxyRenderer
import ru.velnevan.app.models.services.webrtc.utils.ProxyVideoSink
import ru.velnevan.app.models.services.webrtc.utils.createVideoCapturer
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.logD
import ru.velnevan.app.utils.logE

class WebRtcServiceImpl(
    private val context: Context,
    private val docApi: DocApi,
    private val webRtcSignalingService: WebRtcSignalingService
) : WebRtcService, KoinComponent {

    companion object {
        private const val LOG_TAG = "WebRtcService"
    }

    /**
     * Resolved lazily through Koin and applied to the incoming command stream before it is
     * subscribed to.
     */
    private val composer: Composer by inject()

    /**
     * Holds only the signaling command subscription, so clearing it in init or close stops command
     * handling without touching the call itself.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * A non-null client marks an active call: startCall returns early while it is set, and
     * releaseWebRtcResources sets it back to null.
     */
    private var peerConnectionClient: PeerConnectionClient? = null
    private var pipSurfaceViewRenderer: SurfaceViewRenderer? = null
    private var fullscreenSurfaceViewRenderer: SurfaceViewRenderer? = null
    private var roomInfo: RoomInfo? = null
    private var iceConnected = false
    private var isSwappedFeeds = false
    /**
     * The proxies stay fixed inside the peer connection, so setSwappedFeeds can move video between
     * views by retargeting them instead of rebuilding anything.
     */
    private val remoteProxyRenderer = ProxyRenderer()
    private val localProxyVideoSink = ProxyVideoSink()
    private val remoteRenderers =
        ArrayList<VideoRenderer.Callbacks>()
    /**
     * Of these positional values, this class reads only videoCallEnabled and videoMaxBitrate.
     */
    private var peerConnectionParameters = PeerConnectionClient.PeerConnectionParameters(
        true,
        false,
        false,
        0,
        0,
        0,
        1700,
        "H264",
        false,
        false,
        32,
        "OPUS",
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        null
    )
    /**
     * Mic and camera flags live here rather than in the client, so a mute or camera toggle made
     * before startCall is still applied when the client is created.
     */
    private var isMicEnabled = true
    private var isCameraEnabled = true

    override val onConnectionEstablishedSubject: PublishSubject<IceConnectionEvent> =
        PublishSubject.create()

    /**
     * Emits an error when the join response has success false or null data. Otherwise it stores
     * the room, replaces any earlier command subscription and connects signaling with the returned
     * user, room, socket URL and TURN override.
     */
    override fun init(consultationId: Long): Completable {
        return docApi
            .postTelemedJoin(PostTelemedJoinRequestBody(consultationId))
            .flatMapCompletable {
                if (it.success && it.data != null) {
                    AnalyticalService.trackEvent(MetricType.RTC_GET_SETTINGS.value)
                    roomInfo = it.data
                    compositeDisposable.clear()
                    // Subscribing before connect means commands that arrive as soon as the channel
                    // opens already have a handler.
                    subscribeOnSignalingCommands()
                    webRtcSignalingService.connect(
                        it.data.userId,
                        it.data.roomId,
                        it.data.wssUrl,
                        it.data.turnServerOverride
                    )
                    AnalyticalService.trackEvent(MetricType.RTC_REGISTRATION_ROOM.value)
                    LOG_TAG.logD("Joined")
                    return@flatMapCompletable Completable.complete()
                } else {
                    return@flatMapCompletable Completable.error(Throwable("Request failed"))
                }
            }
            .doOnSubscribe {
                // Logs when the Completable is subscribed, before the join request runs.
                LOG_TAG.logD("Join to consultation: $consultationId...")
            }
    }

    /**
     * Only stops command handling; the signaling connection and any running call are left to
     * disconnect and endCall.
     */
    override fun close() {
        compositeDisposable.clear()
        LOG_TAG.logD("Closed")
    }

    override fun disconnect() {
        webRtcSignalingService.disconnect()
    }

    /**
     * Like the other forwarding methods, this does nothing when no call is active, because the
     * client is null.
     */
    override fun pauseLocalVideo() {
        peerConnectionClient?.stopVideoSource()
    }

    override fun resumeLocalVideo() {
        peerConnectionClient?.startVideoSource()
    }

    /**
     * The lock covers the null check and the client creation together, so two overlapping calls
     * cannot both build a client.
     */
    @Synchronized
    override fun startCall(
        localSurfaceView: SurfaceViewRenderer,
        remoteSurfaceView: SurfaceViewRenderer
    ) {
        if (peerConnectionClient != null) {
            return
        }

        pipSurfaceViewRenderer = localSurfaceView
        fullscreenSurfaceViewRenderer = remoteSurfaceView
        iceConnected = false
        // Clearing first keeps exactly one remote proxy in the list across repeated calls.
        remoteRenderers.clear()
        remoteRenderers.add(remoteProxyRenderer)
        peerConnectionClient = PeerConnectionClient()
        peerConnectionClient?.setAudioEnabled(isMicEnabled)
        peerConnectionClient?.setLocalVideoEnabled(isCameraEnabled)
        // Both views have to be initialised with the client's render context before the proxies
        // can draw frames into them.
        localSurfaceView.init(peerConnectionClient?.renderContext, null)
        localSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        remoteSurfaceView.init(peerConnectionClient?.renderContext, null)
        remoteSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        // Draws the local preview on top of the remote surface.
        localSurfaceView.setZOrderMediaOverlay(true)
        localSurfaceView.setEnableHardwareScaler(true)
        remoteSurfaceView.setEnableHardwareScaler(true)
        // Starts swapped, so the local camera fills the fullscreen view until onIceConnected swaps
        // the feeds back.
        setSwappedFeeds(true /* isSwappedFeeds */)
        connectVideoCall()
    }

    override fun endCall(endInitiator: Boolean) {
        // Only the side that hangs up sends bye. Both sides release their own resources.
        if (endInitiator) {
            webRtcSignalingService.sendBye()
        }
        releaseWebRtcResources()
    }

    override fun switchCamera() {
        peerConnectionClient?.switchCamera()
    }

    override fun setMuteState(mute: Boolean) {
        // For example, setMuteState(true) stores false and disables audio.
        isMicEnabled = !mute
        peerConnectionClient?.setAudioEnabled(isMicEnabled)
    }

    override fun setLocalVideoEnabled(enabled: Boolean) {
        isCameraEnabled = enabled
        peerConnectionClient?.setLocalVideoEnabled(enabled)
    }

    /**
     * With true, the local feed goes to the fullscreen view, which is mirrored, and the remote
     * feed goes to the pip view. With false, the local feed goes to the pip view, which is
     * mirrored instead, and the remote feed fills the screen. Mirroring always follows the view
     * that shows the local camera.
     */
    private fun setSwappedFeeds(isSwappedFeeds: Boolean) {
        this.isSwappedFeeds =
            isSwappedFeeds
        localProxyVideoSink.setTarget(if (isSwappedFeeds) fullscreenSurfaceViewRenderer else pipSurfaceViewRenderer)
        remoteProxyRenderer.setTarget(if (isSwappedFeeds) pipSurfaceViewRenderer else fullscreenSurfaceViewRenderer)
        fullscreenSurfaceViewRenderer?.setMirror(isSwappedFeeds)
        pipSurfaceViewRenderer?.setMirror(!isSwappedFeeds)
    }

    private fun connectVideoCall() {
        // The factory and its event callbacks are set up before the peer connection exists, so
        // every later event is delivered to this object.
        peerConnectionClient?.createPeerConnectionFactory(
            context,
            peerConnectionParameters,
            object : PeerConnectionClient.PeerConnectionEvents {
                override fun onLocalDescription(sdp: SessionDescription) {
                    AnalyticalService.trackEvent(MetricType.RTC_SET_LOCAL_DESCRIPTION_SUCCESS.value)
                    LOG_TAG.logD("Sending ${sdp.type}")
                    // Only the description text is sent, as an offer; createOffer is the only way
                    // this class produces a local description.
                    webRtcSignalingService.sendOffer(sdp.description)
                    AnalyticalService.trackEvent(MetricType.RTC_OFFER_SENDING.value)
                    // The bitrate cap is applied only for values above zero, and only after the
                    // local description exists.
                    if (peerConnectionParameters.videoMaxBitrate > 0) {
                        LOG_TAG.logD("Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate)
                        peerConnectionClient?.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate)
                    }
                }

                override fun onIceCandidate(candidate: IceCandidate) {
                    LOG_TAG.logD("On new ice candidate: $candidate")
                    webRtcSignalingService.sendNewCandidate(candidate)
                }

                override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {}

                override fun onIceConnected() {
                    LOG_TAG.logD("ICE connected")
                    iceConnected = true
                    // Once media flows, the remote feed moves to fullscreen and the local preview
                    // moves to the pip view.
                    setSwappedFeeds(false /* isSwappedFeeds */)
                    AnalyticalService.trackEvent(MetricType.RTC_REMOTE_VIDEO_RECEIVED.value)
                    onConnectionEstablishedSubject.onNext(IceConnectionEvent.CONNECTED)
                }

                override fun onIceDisconnected() {
                    // The event is emitted before resources are released; after this a new
                    // startCall is needed to reconnect.
                    onConnectionEstablishedSubject.onNext(IceConnectionEvent.DISCONNECTED)
                    LOG_TAG.logD("ICE disconnected")
                    iceConnected = false
                    releaseWebRtcResources()
                }

                override fun onPeerConnectionClosed() {}

                override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {}

                override fun onPeerConnectionError(description: String?) {
                    // Emits CONNECTION_FAILED, releases the whole call and reports the
                    // description, or "Unknown" when it is null, to analytics.
                    onConnectionEstablishedSubject.onNext(IceConnectionEvent.CONNECTION_FAILED)
                    iceConnected = false
                    releaseWebRtcResources()
                    AnalyticalService.trackEvent(
                        MetricType.LOST_CONNECTION.value,
                        "PeerError",
                        description ?: "Unknown"
                    )
                    LOG_TAG.logE("Peer connection error: $description")
                }
            })
        // The capacity is only an initial size; every TURN server returned is added.
        val iceServers = ArrayList<PeerConnection.IceServer>(10)
        webRtcSignalingService.getCurrentTurnServers().forEach {
            val iceServerBuilder = PeerConnection.IceServer.builder(it.urls)
            // Credentials are set only when both username and credential are present; otherwise
            // the server is added without them.
            if (it.username != null && it.credential != null) {
                iceServerBuilder.setUsername(it.username)
                iceServerBuilder.setPassword(it.credential)
            }
            val iceServer = iceServerBuilder.createIceServer()
            iceServers.add(iceServer)
        }
        onConnectedToRoomInternal(iceServers)
    }

    private fun onConnectedToRoomInternal(iceServers: List<PeerConnection.IceServer>) {
        LOG_TAG.logE("Creating peer connection")
        LOG_TAG.logD("Ice servers size: ${iceServers.size}")
        // With video enabled, a null capturer releases everything and throws out of startCall.
        // With video disabled, the connection is created without a capturer.
        val videoCapturer =
            if (peerConnectionParameters.videoCallEnabled) createVideoCapturer(context)
                ?: run {
                    releaseWebRtcResources()
                    throw IllegalStateException("Failed to create Local Video Capturer")
                } else null
        // Non-null here because startCall assigned the client just before connectVideoCall.
        peerConnectionClient!!.createPeerConnection(
            localProxyVideoSink,
            remoteRenderers,
            videoCapturer,
            iceServers
        )
        AnalyticalService.trackEvent(MetricType.RTC_PEER_CONNECTION_OPEN.value)
        LOG_TAG.logE("Creating OFFER...")
        // The resulting SDP arrives asynchronously in onLocalDescription, which sends it as the
        // offer.
        peerConnectionClient!!.createOffer()
    }

    private fun subscribeOnSignalingCommands() {
        compositeDisposable.add(
            webRtcSignalingService
                .getOnIncomingCommandReceivedSubject()
                .compose(composer.observable())
                .subscribe {
                    when (it) {
                        is IncomingCommand.AnswerIncomingCommand -> {
                            // An answer that arrives before startCall is logged and dropped,
                            // because there is no connection to apply it to.
                            if (peerConnectionClient == null) {
                                LOG_TAG.logD("Received remote SDP for non-initilized peer connection.")
                                return@subscribe
                            }
                            LOG_TAG.logD("Received remote ${it.sdp}")
                            peerConnectionClient?.setRemoteDescription(
                                SessionDescription(
                                    SessionDescription.Type.fromCanonicalForm(
                                        it.type
                                    ),
                                    it.sdp
                                )
                            )
                        }
                        is IncomingCommand.CandidateIncomingCommand -> {
                            // The arguments follow IceCandidate's order of sdpMid, sdpMLineIndex
                            // and SDP line. A candidate that arrives while the client is null is
                            // silently ignored.
                            val candidate = IceCandidate(it.id, it.label, it.candidate)
                            peerConnectionClient?.addRemoteIceCandidate(candidate)
                        }
                        else -> {
                            LOG_TAG.logD("Received remote unknown command: $it")
                        }
                    }
                }
        )
    }

    /**
     * Detaches the proxies first so no frames are routed into renderers that are being released.
     * Each field is set to null afterwards, so repeated calls are harmless and startCall can build
     * a new call.
     */
    private fun releaseWebRtcResources() {
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)
        if (pipSurfaceViewRenderer != null) {
            pipSurfaceViewRenderer?.release()
            pipSurfaceViewRenderer = null
        }
        if (fullscreenSurfaceViewRenderer != null) {
            fullscreenSurfaceViewRenderer?.release()
            fullscreenSurfaceViewRenderer = null
        }
        if (peerConnectionClient != null) {
            peerConnectionClient?.close()
            peerConnectionClient = null
        }
    }
}
