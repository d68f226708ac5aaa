/*
 * Models an outgoing chat message, text or file, together with a uniqueId, and turns it into a
 * ChatMessage that can be shown while it is still being sent. The builders leave uniqueId and
 * data.messageId empty. Both are var fields, so callers fill them in after building and before
 * converting.
 */
package ru.velnevan.app.models.services.chat_assistant

import java.io.File

import org.joda.time.LocalDateTime

import ru.velnevan.app.models.data.chat.ChatFile
import ru.velnevan.app.models.data.chat.ChatMessage

data class SendingMessage(
    var uniqueId: String = "",
    val data: Data
) {

    companion object {
        /**
         * Both builders use TYPE_MESSAGE. They differ only in whether message or file is set, and
         * the other one stays null.
         */
        fun buildText(text: String): SendingMessage {
            return SendingMessage(
                "",
                Data(
                    type = Data.TYPE_MESSAGE,
                    message = text
                )
            )
        }

        fun buildFile(file: File): SendingMessage {
            return SendingMessage(
                "",
                Data(
                    type = Data.TYPE_MESSAGE,
                    file = file
                )
            )
        }
    }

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

    /**
     * Builds a local ChatMessage with status SENDING, userType client and the current time, and
     * leaves the server-side ids null. A file, if present, maps to its name, path and extension,
     * and its path is also used as the thumbnail.
     */
    fun toChatMessage(): ChatMessage {
        return ChatMessage(
            id = null,
            realMessageId = null,
            dateInsert = LocalDateTime.now(),
            messageId = data.messageId,
            chatId = null,
            message = data.message,
            serviceMessage = "",
            userType = "client",
            name = null,
            image = "",
            userPhoto = null,
            userId = null,
            answerType = null,
            status = ChatMessage.Status.SENDING,
            clientStatus = null,
            questionId = null,
            file = data.file?.let {
                ChatFile(
                    name = it.name,
                    path = it.path,
                    fileType = it.extension,
                    thumbnail = it.path
                )
            },
            serviceData = null
        )
    }
}
