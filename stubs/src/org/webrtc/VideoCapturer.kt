// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// Capturers as PeerConnectionClient and the app's CustomCamera2Enumerator use them. A Camera2Capturer
// keeps which camera it is on and whether it is capturing, and produces no frames.
package org.webrtc

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

interface VideoCapturer {
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    fun switchCamera(switchEventsHandler: CameraSwitchHandler?)

    interface CameraEventsHandler {
        fun onCameraOpening(cameraName: String)
        fun onCameraClosed()
    }

    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
        fun onCameraSwitchError(errorDescription: String)
    }
}

class Camera2Capturer(
    context: Context,
    private var cameraName: String,
    private val eventsHandler: CameraVideoCapturer.CameraEventsHandler?
) : CameraVideoCapturer {

    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var capturing = false

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        if (!capturing) {
            capturing = true
            eventsHandler?.onCameraOpening(cameraName)
        }
    }

    override fun stopCapture() {
        if (capturing) {
            capturing = false
            eventsHandler?.onCameraClosed()
        }
    }

    /**
     * Moves on to the next camera of the device.
     */
    override fun switchCamera(switchEventsHandler: CameraVideoCapturer.CameraSwitchHandler?) {
        val names = cameraManager.cameraIdList
        if (names.size < 2) {
            switchEventsHandler?.onCameraSwitchError("No camera to switch to.")
            return
        }
        cameraName = names[(names.indexOf(cameraName) + 1) % names.size]
        val facing = cameraManager.getCameraCharacteristics(cameraName).get(CameraCharacteristics.LENS_FACING)
        switchEventsHandler?.onCameraSwitchDone(facing == CameraCharacteristics.LENS_FACING_FRONT)
    }

    override fun dispose() {
        stopCapture()
    }
}
