/*
 * Describes a call room: the WebSocket and POST URLs, the ICE server URL, TURN server overrides,
 * user and room ids, and whether this side is the initiator.
 */
package ru.velnevan.app.models.services.webrtc

class RoomInfo(
    val wssUrl: String,
    val wssPostUrl: String,
    val turnServerOverride: List<TurnServerInfo>,
    val iceServerUrl: String,
    val userId: String,
    val roomId: String,
    val isInitiator: Boolean
) {
    class TurnServerInfo(
        val credential: String?,
        val username: String?,
        val urls: List<String>
    )
}
