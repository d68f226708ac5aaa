/*
 * Contract for choosing a photo and receiving the result as a file.
 */
package ru.velnevan.app.base.photo_picker

import java.io.File

interface PhotoPicker {
    fun pickPhoto(onPhotoReadyCallback: (file: File) -> Unit)
}
