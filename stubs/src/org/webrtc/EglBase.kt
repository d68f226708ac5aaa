// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// The app shares one EGL context between its renderers; there is no GL here, so the context is
// only a token handed from PeerConnectionClient.renderContext to SurfaceViewRenderer.init.
package org.webrtc

class EglBase private constructor() {
    interface Context

    val eglBaseContext: Context = object : Context {}

    fun release() {}

    companion object {
        @JvmStatic
        fun create(): EglBase = EglBase()
    }
}
