/*
 * Parses socket frames in two passes with an injected Gson: first into the base type to read its
 * type tag, then again into the matching subclass. Any unknown tag or parsing exception is logged
 * at debug level and yields null, so callers see null in both cases.
 */
package ru.velnevan.app.models.services.chat.ws.parser

import android.util.Log
import com.google.gson.Gson
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.chat.ws.incoming_messages.ChatStatusIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.IncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.MessageIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.ServiceIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.StatusIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.TypingIncomingMessage

class IncomingMessagesParserImpl : IncomingMessagesParser, KoinComponent {

    companion object {
        private const val LOG_TAG = "IncomingMessagesParser"
    }

    /**
     * Resolved lazily from Koin on first use, so a Gson binding must be registered before parse is
     * called.
     */
    private val gson: Gson by inject()

    override fun parse(message: String): IncomingMessage? {
        var result: IncomingMessage? = null
        try {

            // This pass reads only the base fields, type and error; the whole string is parsed
            // again below into the chosen subclass.
            val temp = gson.fromJson(message, IncomingMessage::class.java)

            when (temp.type) {
                IncomingMessage.TYPE_STATUS -> {
                    result = gson.fromJson(message, StatusIncomingMessage::class.java)
                }

                IncomingMessage.TYPE_TYPING -> {
                    result = gson.fromJson(message, TypingIncomingMessage::class.java)
                }

                IncomingMessage.TYPE_MESSAGE -> {
                    result = gson.fromJson(message, MessageIncomingMessage::class.java)
                }

                IncomingMessage.TYPE_SERVICE -> {
                    result = gson.fromJson(message, ServiceIncomingMessage::class.java)
                }

                IncomingMessage.TYPE_CHAT_STATUS -> {
                    result = gson.fromJson(message, ChatStatusIncomingMessage::class.java)
                }

                else -> {
                    // Unrecognised types, such as a frame tagged "foo", fall through here and
                    // leave result null.
                    Log.d(LOG_TAG, "Unknown message: $message")
                }
            }

        } catch (e: Exception) {
            Log.d(LOG_TAG, "Parse failed: $e")
        }


        return result
    }

}
