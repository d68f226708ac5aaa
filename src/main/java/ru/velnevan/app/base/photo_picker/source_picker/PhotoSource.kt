/*
 * Lists the two photo origins that the source picker popup can report.
 */
package ru.velnevan.app.base.photo_picker.source_picker

enum class PhotoSource {
    CAMERA,
    GALLERY
}
