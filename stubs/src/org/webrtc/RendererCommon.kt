// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from the app's callers (WebRtcServiceImpl.startCall).
package org.webrtc

class RendererCommon private constructor() {
    enum class ScalingType {
        SCALE_ASPECT_FILL
    }

    /**
     * Told by a SurfaceViewRenderer when its first frame arrives.
     */
    interface RendererEvents {
        fun onFirstFrameRendered()
    }
}
