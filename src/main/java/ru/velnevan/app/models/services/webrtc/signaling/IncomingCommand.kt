/*
 * Closed set of commands that can arrive over the signaling socket: offer, answer, ICE candidate,
 * duplicate registration and bye, plus a template that holds only a type string.
 */
package ru.velnevan.app.models.services.webrtc.signaling

sealed class IncomingCommand {
    data class IncomingCommandTemplate(val type: String)
    class OfferIncomingCommand(val sdp: String): IncomingCommand()
    class AnswerIncomingCommand(val type: String, val sdp: String) : IncomingCommand()
    class CandidateIncomingCommand(val id: String, val label: Int, val candidate: String) : IncomingCommand()
    class DuplicatedRegistration: IncomingCommand()
    object ByeIncomingCommand : IncomingCommand()
}
