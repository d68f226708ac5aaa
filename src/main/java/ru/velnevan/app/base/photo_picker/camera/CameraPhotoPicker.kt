/*
 * Contract for getting a photo file from the camera.
 */
package ru.velnevan.app.base.photo_picker.camera

import java.io.File

interface CameraPhotoPicker {

  fun pickPhoto(onPhotoReadyCallback: (File) -> Unit)
}
