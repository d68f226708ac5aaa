/*
 * The three ICE connection outcomes, delivered through
 * WebRtcService.onConnectionEstablishedSubject.
 */
package ru.velnevan.app.models.services.webrtc

enum class IceConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    CONNECTION_FAILED
}
