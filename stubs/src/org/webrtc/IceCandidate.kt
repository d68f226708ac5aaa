// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from the app's callers (models/services/webrtc): a candidate holds the media line it
// belongs to and its SDP "candidate:" text.
package org.webrtc

class IceCandidate(
    @JvmField val sdpMid: String,
    @JvmField val sdpMLineIndex: Int,
    @JvmField val sdp: String
) {
    override fun toString(): String = "$sdpMid:$sdpMLineIndex:$sdp"
}
