/*
 * The three states of the assistant socket, emitted whenever the connection changes.
 */
package ru.velnevan.app.models.services.chat_assistant.ws

enum class ChatAssistantWebSocketConnectionStatus {
    CONNECTED,

    DISCONNECTED,

    CONNECTING
}
