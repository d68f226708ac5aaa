/*
 * Holds a writing flag, a status text and an optional color that is null unless given.
 */
package ru.velnevan.app.ui.main.chat_assistant

data class ChatStatus(
        val writing: Boolean,
        val text: String,
        val color: Int? = null
)
