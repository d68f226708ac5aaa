/*
 * Runs the WebRTC signaling channel over an OkHttp WebSocket. connect stores the ids, URL and TURN
 * list and opens the socket; when onOpen fires a register command goes out, and each later text
 * frame is parsed and, if it parses, pushed to the PublishSubject. Outgoing offers, candidates and
 * bye are encoded twice: the SignalingMsg becomes JSON, and that string becomes the msg of a send
 * command. The connected flag is written by listener callbacks and read through isConnected.
 */
package ru.velnevan.app.models.services.webrtc.signaling

import com.google.gson.Gson

import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.webrtc.IceCandidate

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.models.services.webrtc.RoomInfo
import ru.velnevan.app.models.services.webrtc.signaling.utils.parser.IncomingCommandsParser
import ru.velnevan.app.models.services.webrtc.signaling.utils.parser.IncomingCommandsParserImpl
import ru.velnevan.app.utils.logD

class WebRtcSignalingServiceImpl : WebRtcSignalingService, KoinComponent {

    companion object {
        private const val LOG_TAG = "WebRtcSignalingService"
        /**
         * Standard WebSocket close code for a normal closure, passed to close in disconnect.
         */
        private const val CLOSE_REASON_NORMAL = 1000
        /**
         * Milliseconds; appears only in the log text of scheduleReconnect.
         */
        private const val RECONNECT_DELAY = 5000L
    }

    private val gson by inject<Gson>()
    private val incomingCommandsParser: IncomingCommandsParser = IncomingCommandsParserImpl()

    /**
     * A PublishSubject delivers only to observers subscribed at the moment of emission, so
     * commands that arrive before anyone subscribes are lost.
     */
    private val onIncomingCommandReceivedSubject = PublishSubject.create<IncomingCommand>()

    override fun getOnIncomingCommandReceivedSubject(): PublishSubject<IncomingCommand> {
        return onIncomingCommandReceivedSubject
    }

    private lateinit var wssUrl: String
    private var disconnectNormally = false

    private val turnServers = mutableListOf<RoomInfo.TurnServerInfo>()

    private var webSocket: WebSocket? = null
    /**
     * Volatile because OkHttp runs the listener callbacks on its own thread, while isConnected may
     * be read from any thread.
     */
    @Volatile
    private var connected = false
    /**
     * Assigned in connect before the socket is created, so they are set by the time onOpen reads
     * them.
     */
    private lateinit var clientId: String
    private lateinit var roomId: String

    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            logD(LOG_TAG, "OnOpen")
            connected = true

            // register
            val msg = gson.toJson(OutgoingCommand.RegisterOutgoingCommand(clientId, roomId))
            // Registration is the first frame sent on each open socket; it carries clientid,
            // roomid and cmd set to register.
            sendMessageToWebSocket(msg)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            logD(LOG_TAG, "<-- $text")

            // When parse returns null the frame is dropped, having only been logged.
            val incomingCommand = incomingCommandsParser.parse(text)

            if (incomingCommand != null) {
                // Emitted on OkHttp's listener thread, so subscribers run there unless they switch
                // threads themselves.
                getOnIncomingCommandReceivedSubject().onNext(incomingCommand)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            logD(LOG_TAG, "OnClosed: $reason")
            connected = false
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            logD(LOG_TAG, "onFailure: $t")
            // The socket is unusable after a failure; the analytics event uses Unknown when the
            // throwable has no message.
            connected = false
            AnalyticalService.trackEvent(
                    MetricType.LOST_CONNECTION.value,
                    "WebRtcSignalingError", t.message ?: "Unknown")
            scheduleReconnect()
        }
    }

    override fun getCurrentTurnServers(): List<RoomInfo.TurnServerInfo> {
        // Returns a copy, so callers cannot change the stored list, and a later connect does not
        // alter a list already handed out.
        return turnServers.toList()
    }

    override fun connect(clientId: String, roomId: String, wssUrl: String, turnServers: List<RoomInfo.TurnServerInfo>) {
        logD(LOG_TAG, "Connecting to $wssUrl...")
        disconnectNormally = false

        this.clientId = clientId
        this.roomId = roomId
        this.wssUrl = wssUrl
        // Replaces the list instead of appending, so it holds only the servers from the latest
        // connect.
        this.turnServers.clear()
        this.turnServers.addAll(turnServers)

        // A new client on each connect; with a 30-second ping interval OkHttp sends pings and
        // reports a missing pong through onFailure.
        val httpClient = OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder().url(wssUrl).build()
        // newWebSocket returns at once; connected stays false until onOpen fires.
        webSocket = httpClient.newWebSocket(request, webSocketListener)
    }

    override fun disconnect() {
        disconnectNormally = true
        // Starts a graceful close; connected turns false only when onClosed arrives. Before any
        // connect the socket is null and nothing happens.
        webSocket?.close(CLOSE_REASON_NORMAL, null)
    }

    override fun isConnected(): Boolean = connected

    override fun sendOffer(sessionDescription: String) {
        val signalingMsg = gson.toJson(SignalingMsg.Offer(sessionDescription))
        // The offer JSON becomes a plain string field, so the server receives msg as escaped JSON
        // text, not as a nested object.
        val sendCmd = gson.toJson(OutgoingCommand.SendOutgoingCommand(signalingMsg))
        sendMessageToWebSocket(sendCmd)
    }

    override fun sendNewCandidate(iceCandidate: IceCandidate) {
        val signalingMsg = gson.toJson(SignalingMsg.CreateIceCandidate(iceCandidate))
        val sendCmd = gson.toJson(OutgoingCommand.SendOutgoingCommand(signalingMsg))
        sendMessageToWebSocket(sendCmd)
    }

    override fun sendBye() {
        val signalingMsg = gson.toJson(SignalingMsg.Bye())
        val sendCmd = gson.toJson(OutgoingCommand.SendOutgoingCommand(signalingMsg))
        sendMessageToWebSocket(sendCmd)
    }

    // Only logs; no reconnect is actually performed.
    private fun scheduleReconnect() {
        logD(LOG_TAG, "Reconnecting in $RECONNECT_DELAY milliseconds...")
    }

    private fun sendMessageToWebSocket(message: String): Boolean {
        var isSuccess = false
        // send returns false once the socket is closing or closed, or when its outgoing queue is
        // full; a null socket also counts as failure, and nothing is retried.
        if (webSocket?.send(message) == true) {
            logD(LOG_TAG, "--> $message")
            isSuccess = true
        } else {
            logD(LOG_TAG, "!!! $message")
        }
        return isSuccess
    }
}
