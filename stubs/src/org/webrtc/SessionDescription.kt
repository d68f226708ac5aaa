// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from the app's callers (models/services/webrtc): a session description holds its type
// and SDP text.
package org.webrtc

import java.util.Locale

class SessionDescription(
    @JvmField val type: Type,
    @JvmField val description: String
) {
    enum class Type {
        OFFER,
        ANSWER;

        companion object {
            /**
             * Reads the lower-case form used on the wire ("offer", "answer").
             */
            @JvmStatic
            fun fromCanonicalForm(canonical: String): Type = valueOf(canonical.uppercase(Locale.US))
        }
    }
}
