/*
 * Groups a chat's id, status, online-status colour and text, and title with its list of messages.
 */
package ru.velnevan.app.models.data.chat

class ChatInfo(
        val chatId: Long,
        val status: String,
        val onlineStatusColor: String,
        val onlineStatusText: String,
        val title: String,
        val messageList: List<ChatMessage>
)
