package ru.velnevan.app.ui.file.image_viewer

/**
 * One-off actions; Close leaves the viewer once the file is deleted.
 */
sealed class ScreenEvent {
    object Close : ScreenEvent()
}
