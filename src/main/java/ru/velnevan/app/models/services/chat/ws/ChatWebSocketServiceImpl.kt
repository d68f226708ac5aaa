package ru.velnevan.app.models.services.chat.ws

import android.net.Uri
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import java.util.TimerTask
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.koin.core.component.KoinComponent
import ru.velnevan.app.models.services.chat.ws.incoming_messages.IncomingMessage
import ru.velnevan.app.models.services.chat.ws.parser.IncomingMessagesParser
import ru.velnevan.app.models.services.chat.ws.parser.IncomingMessagesParserImpl
import ru.velnevan.app.utils.logD

class ChatWebSocketServiceImpl(private val connectionUrl: String) : ChatWebSocketService, KoinComponent {

    companion object {
        private const val LOG_TAG = "ChatWebSocketService"
        private const val CLOSE_REASON_NORMAL = 1000

        private const val RECONNECT_DELAY = 5 * 1000L
    }

    private var chatId: Long = 0
    private var disconnectNormally: Boolean = false

    private var webSocket: WebSocket? = null

    override val onConnectionStateChangedSubject: PublishSubject<ChatWebSocketConnectionStatus> = PublishSubject.create()
    override val onIncomingMessageSubject: PublishSubject<IncomingMessage> = PublishSubject.create()

    /**
     * Every assignment is emitted, including repeats, on the caller's thread, which is often an
     * OkHttp or timer thread.
     */
    private var currentConnectionStatus: ChatWebSocketConnectionStatus = ChatWebSocketConnectionStatus.DISCONNECTED
        set(value) {
            field = value
            onConnectionStateChangedSubject.onNext(value)
        }
    override val connectionStatus: ChatWebSocketConnectionStatus
        get() = currentConnectionStatus

    private var chatToken: String = ""

    private val incomingMessagesParser: IncomingMessagesParser = IncomingMessagesParserImpl()

    private val webSocketListener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            logD(LOG_TAG, "OnOpen")
            currentConnectionStatus = ChatWebSocketConnectionStatus.CONNECTED
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            logD(LOG_TAG, "<-- $text")
            incomingMessagesParser.parse(text)?.let {
                onIncomingMessageSubject.onNext(it)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            logD(LOG_TAG, "OnClosed: $reason")
            // A socket replaced by a later connect leaves the current one alone.
            if (webSocket !== this@ChatWebSocketServiceImpl.webSocket) return
            currentConnectionStatus = ChatWebSocketConnectionStatus.DISCONNECTED
            // Clearing the socket lets the next connect create a new one.
            this@ChatWebSocketServiceImpl.webSocket = null
            // After a normal close no reconnect is scheduled, so the token is dropped.
            chatToken = ""
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            logD(LOG_TAG, "onFailure: $t")
            if (webSocket !== this@ChatWebSocketServiceImpl.webSocket) return
            currentConnectionStatus = ChatWebSocketConnectionStatus.DISCONNECTED
            // The token is kept here so the scheduled reconnect can reuse it.
            this@ChatWebSocketServiceImpl.webSocket = null
            scheduleReconnect()
        }

    }

    override fun connect(chatId: Long, token: String) {
        // Blocks a second socket, including when a reconnect timer fires after a manual connect; a
        // socket that disconnect is closing does not block.
        if (webSocket == null || disconnectNormally) {
            this.chatId = chatId
            chatToken = token
            // Reset so failures on this new connection trigger reconnects again.
            disconnectNormally = false
            currentConnectionStatus = ChatWebSocketConnectionStatus.CONNECTING

            // Must run after chatToken is assigned, because the url is built from it.
            val url: String = prepareConnectionUrl(chatId)
            // The prepared url carries the token, so only the base url is logged
            logD(LOG_TAG, "Connecting to $connectionUrl...")

            val client: OkHttpClient = OkHttpClient.Builder().build()
            val request: Request = Request.Builder().url(url).build()
            val socket = client.newWebSocket(request, webSocketListener)
            // A connect that raced this one may have set its socket in between: the one replaced is closed, so one
            // socket at most stays open.
            synchronized(this) { webSocket.also { webSocket = socket } }?.close(CLOSE_REASON_NORMAL, "Replaced")
        }
    }

    override fun disconnect() {
        currentConnectionStatus = ChatWebSocketConnectionStatus.DISCONNECTED
        // Stops any pending reconnect timer from reconnecting when it fires.
        disconnectNormally = true
        // No reconnect follows, so the token is dropped; the socket is let go at once, so its close, which may come
        // after a new connect has begun, leaves that connect's token and socket alone.
        chatToken = ""
        // 1000 is the normal-closure status code of the WebSocket protocol.
        synchronized(this) { webSocket.also { webSocket = null } }?.close(CLOSE_REASON_NORMAL, "Cancel")
    }

    override fun sendText(text: String): Boolean =
        webSocket.let { socket ->
        if (socket == null) {
            logD(LOG_TAG, "!!! $text")
            false
        } else {
            if (socket.send(text)) {
                logD(LOG_TAG, "--> $text")
                true
            } else {
                logD(LOG_TAG, "!!! $text")
                false
            }
        }
        }

    private fun prepareConnectionUrl(chatId: Long): String {
        val urlBuilder = Uri.parse(connectionUrl).buildUpon()

        // For example "<base>?token=abc&chatId=42"; appendQueryParameter encodes the values.
        urlBuilder.appendQueryParameter("token", chatToken)
        urlBuilder.appendQueryParameter("chatId", chatId.toString())

        return urlBuilder.build().toString()
    }

    private fun scheduleReconnect() {
        logD(LOG_TAG, "Reconnecting in $RECONNECT_DELAY milliseconds...")

        // A new timer thread is created on each failure, with a fixed delay of 5000 ms.
        val timer = Timer("Reconnect")
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The timer is single-use, so its thread ends once this task completes.
                timer.cancel()
                // The flag is checked when the timer fires, so calling disconnect during the delay
                // cancels the reconnect.
                if (!disconnectNormally) {
                    connect(chatId, chatToken)
                } else {
                    logD(LOG_TAG, "Reconnecting was interrupted")
                }
            }

        }, RECONNECT_DELAY)
    }

}
