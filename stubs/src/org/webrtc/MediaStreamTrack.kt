// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Tracks, sources, streams and senders as PeerConnectionClient uses them. They carry no media:
// a track keeps its id, whether it is enabled and where its frames would go; a sender keeps its
// encoding parameters (the bitrate cap).
package org.webrtc

abstract class MediaStreamTrack internal constructor(private val id: String) {
    private var enabled = true

    fun id(): String = id

    abstract fun kind(): String

    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }

    open fun dispose() {}

    companion object {
        const val AUDIO_TRACK_KIND = "audio"
        const val VIDEO_TRACK_KIND = "video"
    }
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id) {
    override fun kind(): String = AUDIO_TRACK_KIND
}

class VideoTrack internal constructor(id: String) : MediaStreamTrack(id) {
    private val sinks = LinkedHashSet<VideoSink>()
    private val renderers = LinkedHashSet<VideoRenderer>()

    override fun kind(): String = VIDEO_TRACK_KIND

    fun addSink(sink: VideoSink) {
        sinks.add(sink)
    }

    fun addRenderer(renderer: VideoRenderer) {
        renderers.add(renderer)
    }

    override fun dispose() {
        sinks.clear()
        renderers.clear()
    }
}

abstract class MediaSource internal constructor() {
    fun dispose() {}
}

class AudioSource internal constructor() : MediaSource()

class VideoSource internal constructor() : MediaSource()

class MediaStream internal constructor() {
    @JvmField
    val videoTracks: MutableList<VideoTrack> = ArrayList()
}

class RtpParameters internal constructor(@JvmField val encodings: List<Encoding>) {
    class Encoding internal constructor() {
        /** Null leaves the bitrate uncapped. */
        @JvmField
        var maxBitrateBps: Int? = null
    }
}

class RtpSender internal constructor(
    private val track: MediaStreamTrack?,
    internal val streamIds: List<String>
) {
    private var encodings = listOf(RtpParameters.Encoding())

    fun track(): MediaStreamTrack? = track

    /**
     * A copy: changes take effect through setParameters.
     */
    val parameters: RtpParameters
        get() = RtpParameters(encodings.map { RtpParameters.Encoding().apply { maxBitrateBps = it.maxBitrateBps } })

    fun setParameters(parameters: RtpParameters): Boolean {
        encodings = parameters.encodings
        return true
    }
}
