/*
 * Contract for turning a raw signaling message string into an IncomingCommand, or null.
 */
package ru.velnevan.app.models.services.webrtc.signaling.utils.parser

import ru.velnevan.app.models.services.webrtc.signaling.IncomingCommand

interface IncomingCommandsParser {

    fun parse(message: String): IncomingCommand?
}
