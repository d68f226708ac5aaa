/*
 * Carries a chat message author's display name and optional avatar.
 */
package ru.velnevan.app.ui.main.chat_assistant

data class MessageOwnerPresModel(
    val avatar: String?,
    val name: String
)
