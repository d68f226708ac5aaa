/*
 * Contract for the signaling channel: connect with client id, room id, socket URL and TURN
 * servers, then send offers, candidates and bye, while observers receive parsed incoming commands
 * through the exposed subject.
 */
package ru.velnevan.app.models.services.webrtc.signaling

import io.reactivex.subjects.PublishSubject

import org.webrtc.IceCandidate

import ru.velnevan.app.models.services.webrtc.RoomInfo

interface WebRtcSignalingService {

    fun getOnIncomingCommandReceivedSubject(): PublishSubject<IncomingCommand>

    fun getCurrentTurnServers(): List<RoomInfo.TurnServerInfo>

    fun connect(clientId: String, roomId: String, wssUrl: String, turnServers: List<RoomInfo.TurnServerInfo>)
    fun disconnect()
    fun isConnected(): Boolean

    fun sendOffer(sessionDescription: String)
    fun sendNewCandidate(iceCandidate: IceCandidate)
    fun sendBye()
}
