// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from the app's callers: key/value constraints for creating an offer or answer.
package org.webrtc

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    @JvmField
    val mandatory: MutableList<KeyValuePair> = ArrayList()
}
