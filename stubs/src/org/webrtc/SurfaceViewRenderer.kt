// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Written from the app's callers (ui/call, WebRtcServiceImpl): a plain SurfaceView that takes
// frames both as a VideoSink and as VideoRenderer.Callbacks and draws nothing. It keeps the
// settings it is given and tells its RendererEvents of the first frame.
package org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class SurfaceViewRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), VideoSink, VideoRenderer.Callbacks {

    private var rendererEvents: RendererCommon.RendererEvents? = null
    private var initialized = false
    private var firstFrameRendered = false
    private var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL
    private var enableHardwareScaler = false
    private var mirror = false

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        this.rendererEvents = rendererEvents
        firstFrameRendered = false
        initialized = true
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        this.scalingType = scalingType
    }

    fun setEnableHardwareScaler(enabled: Boolean) {
        enableHardwareScaler = enabled
    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    fun release() {
        initialized = false
        rendererEvents = null
    }

    override fun onFrame(frame: VideoFrame) {
        frameArrived()
    }

    override fun renderFrame(frame: VideoRenderer.I420Frame) {
        frameArrived()
        VideoRenderer.renderFrameDone(frame)
    }

    private fun frameArrived() {
        if (initialized && !firstFrameRendered) {
            firstFrameRendered = true
            rendererEvents?.onFirstFrameRendered()
        }
    }
}
