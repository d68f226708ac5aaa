/*
 * Contract for the assistant socket. Callers connect with a chat id and token, watch connection
 * state and parsed incoming messages through the subjects, and send raw text, getting back a
 * Boolean success flag.
 */
package ru.velnevan.app.models.services.chat_assistant.ws

import io.reactivex.subjects.PublishSubject

import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.IncomingMessageAssistant

interface ChatAssistantWebSocketService {
    val onConnectionStateChangedSubject: PublishSubject<ChatAssistantWebSocketConnectionStatus>
    val onIncomingMessageSubject: PublishSubject<IncomingMessageAssistant>
    val connectionStatus: ChatAssistantWebSocketConnectionStatus

    fun connect(chatId: Long, token: String)

    fun disconnect()

    fun sendText(text: String): Boolean
}
