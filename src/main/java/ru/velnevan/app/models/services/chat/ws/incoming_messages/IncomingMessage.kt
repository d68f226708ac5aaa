/*
 * Base frame shape: every incoming socket message carries a type string, which the parser reads
 * first to choose the concrete subclass.
 */
package ru.velnevan.app.models.services.chat.ws.incoming_messages

import androidx.annotation.Keep

@Keep
open class IncomingMessage(
    val type: String,
    val error: String = ""
) {

    companion object {
        const val TYPE_STATUS = "status"
        const val TYPE_TYPING = "typing2"
        const val TYPE_MESSAGE = "message"
        const val TYPE_SERVICE = "service"
        const val TYPE_CHAT_STATUS = "chatStatus"
    }

}
