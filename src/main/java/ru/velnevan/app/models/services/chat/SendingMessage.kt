/*
 * Models an outgoing chat message, which is a text or file payload with mutable ids. It can be
 * converted into a ChatMessage in SENDING state for showing in the history.
 */
package ru.velnevan.app.models.services.chat

import java.io.File
import org.joda.time.LocalDateTime
import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.chat.ChatMessage

data class SendingMessage(
    var uniqueId: String = "",
    val data: Data
) {

    data class Data(
        var messageId: String = "",
        val type: String,
        val message: String? = null,
        val file: File? = null
    ) {

        companion object {
            const val TYPE_MESSAGE = "message"
            const val TYPE_SERVICE = "service"
        }
    }

    companion object {

        fun buildText(text: String): SendingMessage {
            return SendingMessage(data = Data(type = Data.TYPE_MESSAGE, message = text))
        }

        /**
         * File messages share the text type; only the file field tells them apart, and message
         * stays null.
         */
        fun buildFile(file: File): SendingMessage {
            return SendingMessage(data = Data(type = Data.TYPE_MESSAGE, file = file))
        }
    }

    /**
     * The timestamp is taken when this is called, the author is fixed as client, and a file
     * becomes a ChatFile whose path is passed twice.
     */
    fun toChatMessage(): ChatMessage {
        return ChatMessage(
            null,
            null,
            LocalDateTime.now(),
            data.messageId,
            null,
            data.message,
            "",
            "client",
            null,
            "",
            null,
            null,
            null,
            ChatMessage.Status.SENDING,
            null,
            null,
            data.file?.let { ChatFile(it.name, it.path, it.extension, it.path) },
            null
        )
    }
}
