/*
 * Holds a message owner's display name and optional avatar string.
 */
package ru.velnevan.app.ui.chat

data class MessageOwnerPresModel(
    val avatar: String?,
    val name: String
)
