/*
 * Decodes a signaling message in two passes: the outer JSON object's "msg" string is read, parsed
 * once into a template only to learn its type, then parsed again with Gson into the matching
 * IncomingCommand class. Gson is fetched lazily from Koin on first use, and any exception or
 * unknown type ends in a log line and null.
 */
package ru.velnevan.app.models.services.webrtc.signaling.utils.parser

import com.google.gson.Gson
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.webrtc.signaling.IncomingCommand
import ru.velnevan.app.utils.logE

internal class IncomingCommandsParserImpl: IncomingCommandsParser, KoinComponent {

    companion object {
        private const val LOG_TAG = "IncomingCommandsParser"
    }

    private val gson: Gson by inject()

    override fun parse(message: String): IncomingCommand? {
        return try {
            // The command itself travels as text under "msg", so a missing key or malformed outer
            // JSON throws here and lands in the catch.
            val msg = JSONObject(message).getString("msg")
            val incomingCommandTemplate = gson.fromJson(msg, IncomingCommand.IncomingCommandTemplate::class.java)

            // Matching is exact and case-sensitive: for example {"type":"bye"} selects
            // ByeIncomingCommand, and the same msg text is decoded a second time into that class.
            when (incomingCommandTemplate.type) {
                "answer" -> gson.fromJson(msg, IncomingCommand.AnswerIncomingCommand::class.java)
                "bye" -> gson.fromJson(msg, IncomingCommand.ByeIncomingCommand::class.java)
                "offer" -> gson.fromJson(msg, IncomingCommand.OfferIncomingCommand::class.java)
                "candidate" -> gson.fromJson(msg, IncomingCommand.CandidateIncomingCommand::class.java)

                else -> {
                    logE(LOG_TAG, "Unknown message type: ${incomingCommandTemplate.type}\n$message")
                    null
                }
            }
        } catch (e: Exception) {
            logE(LOG_TAG, "Parse error: $e\n$message")
            null
        }
    }

}
