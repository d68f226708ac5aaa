/*
 * Typing frame model, picked by the parser for the typing2 type string; its nested message holds
 * the typing user's id and name parts plus a status string.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages

class TypingIncomingMessageAssistant(val data: Data) : IncomingMessageAssistant(TYPE_TYPING) {

    class Data(val message: Message) {

        class Message(
            val message: String,
            val status: String,
            val userId: Long,
            val user: User
        ) {

            /**
             * All three name parts are nullable, so any may be absent.
             */
            class User(val name: String?, val lastName: String?, val middleName: String?)

            companion object {
                /**
                 * Gson does not check status against these values.
                 */
                const val STATUS_STARTED = "started"
                const val STATUS_STOPPED = "stopped"
            }
        }
    }
}
