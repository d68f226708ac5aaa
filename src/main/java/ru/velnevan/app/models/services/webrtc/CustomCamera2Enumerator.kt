/*
 * Wraps the system CameraManager. deviceNames and isFrontFacing query it on every call, and
 * createCapturer passes the id a caller picked to a Camera2Capturer.
 */
package ru.velnevan.app.models.services.webrtc

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import org.webrtc.Camera2Capturer
import org.webrtc.CameraVideoCapturer

/**
 * Lists the device's cameras through the camera2 API and makes a WebRTC capturer for one of them.
 */
class CustomCamera2Enumerator(private val context: Context) {

    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Read from the camera service on every access, so each read reflects the cameras present at
     * that moment.
     */
    val deviceNames: Array<String>
        get() = cameraManager.cameraIdList

    /**
     * False for back and external cameras, and also when the characteristic is absent, since null
     * never equals the front constant.
     */
    fun isFrontFacing(deviceName: String): Boolean =
        cameraManager.getCameraCharacteristics(deviceName)
            .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT

    /**
     * Only builds the capturer. Frames flow only after startCapture is called on it, as
     * PeerConnectionClient does.
     */
    fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler?
    ): CameraVideoCapturer = Camera2Capturer(context, deviceName, eventsHandler)
}
