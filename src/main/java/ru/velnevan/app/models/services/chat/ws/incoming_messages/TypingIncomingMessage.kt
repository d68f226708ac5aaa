/*
 * Announces that a user started or stopped typing; data.message holds that status, the user's id
 * and a User with name parts.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep

@Keep
class TypingIncomingMessage(
    val data: Data
) : IncomingMessage(TYPE_TYPING) {

    @Keep
    class Data(
        val message: Message
    ) {

        @Keep
        class Message(
            val message: String,
            val status: String,
            val userId: Long,
            val user: User
        ) {

            companion object {
                const val STATUS_STARTED = "started"
                const val STATUS_STOPPED = "stopped"
            }

            @Keep
            class User(
                val name: String?,
                val lastName: String?,
                val middleName: String?
            )

        }

    }

}
