/*
 * Declares a source of string ids for chat messages.
 */
package ru.velnevan.app.models.services.chat.utils

interface ChatMessageIdGenerator {
    fun generate(): String
}
