/*
 * Messages wrapped inside a send command: each fixes its type tag and sets useMediaServer to true,
 * and the candidate variant copies mid, line index and SDP from an IceCandidate.
 */
package ru.velnevan.app.models.services.webrtc.signaling

import org.webrtc.IceCandidate

sealed class SignalingMsg(val type: String, val useMediaServer: Boolean?) {
    class Offer(val sdp: String): SignalingMsg("offer", true)

    class CreateIceCandidate(iceCandidate: IceCandidate): SignalingMsg("candidate", true) {
        val label = iceCandidate.sdpMLineIndex
        val id: String = iceCandidate.sdpMid
        val candidate: String = iceCandidate.sdp
    }

    class Bye: SignalingMsg("bye", true)
}
