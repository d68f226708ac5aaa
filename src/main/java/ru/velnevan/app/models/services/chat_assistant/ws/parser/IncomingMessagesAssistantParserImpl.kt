/*
 * Turns a raw JSON string into one of five concrete frame classes. Gson comes from Koin injection,
 * so a Gson definition must be registered before parse is first called. Parsing takes two passes:
 * the base class reads only the type field, then the same string is decoded again into the
 * subclass that matches it. Unknown types and thrown exceptions are both logged and end in null.
 */
package ru.velnevan.app.models.services.chat_assistant.ws.parser

import android.util.Log
import com.google.gson.Gson
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.ChatAssistantStatusIncomingMessage
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.IncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.MessageIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.ServiceIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.StatusIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.TypingIncomingMessageAssistant

class IncomingMessagesAssistantParserImpl : IncomingMessagesAssistantParser, KoinComponent {

    private val gson: Gson by inject()

    override fun parse(message: String): IncomingMessageAssistant? {
        try {
            // First pass reads only the type, then the message is parsed into its concrete class
            val temp: IncomingMessageAssistant = gson.fromJson(message, IncomingMessageAssistant::class.java)

            // With no type field Gson leaves type null, which matches no branch and falls to else.
            when (temp.type) {
                IncomingMessageAssistant.TYPE_TYPING -> return gson.fromJson(message, TypingIncomingMessageAssistant::class.java)
                IncomingMessageAssistant.TYPE_MESSAGE -> return gson.fromJson(message, MessageIncomingMessageAssistant::class.java)
                IncomingMessageAssistant.TYPE_SERVICE -> return gson.fromJson(message, ServiceIncomingMessageAssistant::class.java)
                IncomingMessageAssistant.TYPE_CHAT_STATUS -> return gson.fromJson(message, ChatAssistantStatusIncomingMessage::class.java)
                IncomingMessageAssistant.TYPE_STATUS -> return gson.fromJson(message, StatusIncomingMessageAssistant::class.java)
                else -> {
                    Log.d(LOG_TAG, "Unknown message: $message")
                }
            }

        } catch (e: Exception) {
            // Malformed JSON lands here, as does empty input, for which Gson returns null and the
            // non-null temp check throws.
            Log.d(LOG_TAG, "Parse failed: $e")
        }
        return null
    }

    companion object {
        private const val LOG_TAG = "IncomingMessagesParser"
    }
}
