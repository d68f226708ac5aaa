/*
 * Lists the three states a chat socket connection can be in.
 */
package ru.velnevan.app.models.services.chat.ws

enum class ChatWebSocketConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING
}
