/*
 * Contract for getting a photo file from the gallery.
 */
package ru.velnevan.app.base.photo_picker.gallery

import java.io.File

interface GalleryPhotoPicker {

    fun pickPhoto(onPhotoReadyCallback: (File) -> Unit)
}
