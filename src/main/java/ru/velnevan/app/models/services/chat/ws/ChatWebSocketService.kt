package ru.velnevan.app.models.services.chat.ws

import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.services.chat.ws.incoming_messages.IncomingMessage

interface ChatWebSocketService {

    val onConnectionStateChangedSubject: PublishSubject<ChatWebSocketConnectionStatus>
    val connectionStatus: ChatWebSocketConnectionStatus

    val onIncomingMessageSubject: PublishSubject<IncomingMessage>

    /**
     * Does nothing while a socket already exists, unless disconnect is closing it.
     */
    fun connect(chatId: Long, token: String)
    fun disconnect()

    /**
     * Returns false when there is no socket or OkHttp refuses to queue the text.
     */
    fun sendText(text: String): Boolean

}
