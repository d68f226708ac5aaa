// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// The app only passes frames on (utils/ProxyVideoSink); no capturer here produces any.
package org.webrtc

class VideoFrame

interface VideoSink {
    fun onFrame(frame: VideoFrame)
}
