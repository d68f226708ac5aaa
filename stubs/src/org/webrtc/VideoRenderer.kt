// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// The old renderer API the app uses (utils/ProxyRenderer, PeerConnectionClient): a VideoRenderer
// wraps the Callbacks that remote frames go to. No frame carries native memory here, so
// renderFrameDone has nothing to free.
package org.webrtc

class VideoRenderer(@JvmField val callbacks: Callbacks) {

    interface Callbacks {
        fun renderFrame(frame: I420Frame)
    }

    class I420Frame

    companion object {
        @JvmStatic
        fun renderFrameDone(frame: I420Frame) {}
    }
}
