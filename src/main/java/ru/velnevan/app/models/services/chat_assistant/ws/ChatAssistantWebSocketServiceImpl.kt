/*
 * Keeps at most one OkHttp WebSocket to the assistant endpoint and publishes status changes and
 * parsed incoming frames through RxJava subjects. connect opens a socket only when none is held,
 * and the listener callbacks update the status and clear the socket reference on close or failure.
 * After a failure, a timer calls connect again with the saved id and token five seconds later,
 * unless disconnect has been called in the meantime.
 */
package ru.velnevan.app.models.services.chat_assistant.ws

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

import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.IncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.parser.IncomingMessagesAssistantParser
import ru.velnevan.app.models.services.chat_assistant.ws.parser.IncomingMessagesAssistantParserImpl
import ru.velnevan.app.utils.logD

class ChatAssistantWebSocketServiceImpl(
    private val connectionUrl: String
) : ChatAssistantWebSocketService, KoinComponent {


    override val onConnectionStateChangedSubject: PublishSubject<ChatAssistantWebSocketConnectionStatus> =
        PublishSubject.create()
    override val onIncomingMessageSubject: PublishSubject<IncomingMessageAssistant> =
        PublishSubject.create()

    override val connectionStatus: ChatAssistantWebSocketConnectionStatus
        get() = currentConnectionStatus

    /**
     * Every assignment is pushed to onConnectionStateChangedSubject, including a repeat of the
     * same value, so this setter is the single source of status events.
     */
    private var currentConnectionStatus =
        ChatAssistantWebSocketConnectionStatus.DISCONNECTED
        set(value) {
            field = value
            onConnectionStateChangedSubject.onNext(value)
        }

    /**
     * Null means no open or pending socket. connect checks it so a second socket is not opened,
     * and sendText reads it without taking the lock.
     */
    @Volatile
    private var webSocket: WebSocket? = null

    private var chatId: Long = 0

    private var chatToken = ""

    /**
     * Set by disconnect and cleared by connect. The reconnect task reads it to decide whether to
     * retry.
     */
    private var disconnectNormally = false
    private val incomingMessagesParser: IncomingMessagesAssistantParser =
        IncomingMessagesAssistantParserImpl()

    private val webSocketListener: WebSocketListener = object: WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            logD(LOG_TAG, "OnOpen")
            currentConnectionStatus = ChatAssistantWebSocketConnectionStatus.CONNECTED
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            logD(LOG_TAG, "<-- $text")
            // Frames for which the parser returns null are dropped and not emitted.
            incomingMessagesParser.parse(text)?.let(onIncomingMessageSubject::onNext)
        }


        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            logD(LOG_TAG, "OnClosed: " + reason)
            currentConnectionStatus = ChatAssistantWebSocketConnectionStatus.DISCONNECTED
            this@ChatAssistantWebSocketServiceImpl.webSocket = null
            // Unlike onFailure, a clean close also drops the stored token.
            chatToken = ""
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            logD(LOG_TAG, "onFailure: " + t)
            currentConnectionStatus = ChatAssistantWebSocketConnectionStatus.DISCONNECTED
            this@ChatAssistantWebSocketServiceImpl.webSocket = null
            // The token is kept so the scheduled reconnect can authenticate again
            scheduleReconnect()
        }
    }


    /**
     * Synchronized so the reconnect timer thread and other callers cannot both pass the null
     * check. The fields are assigned before the URL is built because prepareConnectionUrl reads
     * chatToken.
     */
    @Synchronized
    override fun connect(chatId: Long, token: String) {
        if (webSocket == null) {
            this.chatId = chatId
            chatToken = token
            disconnectNormally = false
            currentConnectionStatus = ChatAssistantWebSocketConnectionStatus.CONNECTING
            val url = prepareConnectionUrl(chatId)
            logD(LOG_TAG, "Connecting to $connectionUrl...")
            val okHttpClient = OkHttpClient.Builder().build()
            webSocket = okHttpClient.newWebSocket(Request.Builder().url(url).build(), webSocketListener)
        }
    }

    override fun disconnect() {
        currentConnectionStatus = ChatAssistantWebSocketConnectionStatus.DISCONNECTED
        disconnectNormally = true
        // Does nothing to the socket when none is held. Otherwise onClosed completes the teardown
        // later.
        webSocket?.close(CLOSE_REASON_NORMAL, "Cancel")
    }

    override fun sendText(text: String): Boolean {
        val socket = webSocket
        // Returns false both when there is no socket and when OkHttp refuses the frame, and logs
        // the text with the !!! marker in both cases.
        return if (socket == null) {
            logD(LOG_TAG, "!!! $text")
            false
        } else if (socket.send(text)) {
            logD(LOG_TAG, "--> $text")
            true
        } else {
            logD(LOG_TAG, "!!! $text")
            false
        }
    }

    private fun prepareConnectionUrl(chatId: Long): String {
        // For example, chat id 42 adds the stored token and chatId=42 as query parameters to
        // connectionUrl.
        return (Uri.parse(connectionUrl).buildUpon().appendQueryParameter("token", chatToken)
            .appendQueryParameter("chatId", chatId.toString())
            .build()).toString()
    }

    private fun scheduleReconnect() {
        logD(LOG_TAG, "Reconnecting in $RECONNECT_DELAY milliseconds...")
        // Each failure creates its own non-daemon timer, which cancels itself inside the task so
        // its thread ends after that single run.
        val timer = Timer("Reconnect", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                if (!disconnectNormally) {
                    connect(chatId, chatToken)
                } else {
                    logD(LOG_TAG, "Reconnecting was interrupted")
                }
            }
        }, RECONNECT_DELAY)
    }

    companion object {
        private const val LOG_TAG = "ChatWebSocketService"
        private const val RECONNECT_DELAY = 5000L
        private const val CLOSE_REASON_NORMAL = 1000
    }
}
