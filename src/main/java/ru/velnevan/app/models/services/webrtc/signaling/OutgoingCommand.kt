/*
 * Commands sent to the signaling socket; each carries a constant cmd field that Gson serializes
 * next to its payload, either register or send.
 */
package ru.velnevan.app.models.services.webrtc.signaling

sealed class OutgoingCommand {
    class RegisterOutgoingCommand(val clientid: String, val roomid: String): OutgoingCommand() {
        val cmd = "register"
    }

    class SendOutgoingCommand(val msg: String): OutgoingCommand() {
        val cmd = "send"
    }
}
