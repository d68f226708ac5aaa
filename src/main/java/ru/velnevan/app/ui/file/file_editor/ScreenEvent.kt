package ru.velnevan.app.ui.file.file_editor

/**
 * One-off actions; Close closes the editor once the changes are saved.
 */
sealed class ScreenEvent {
    object Close : ScreenEvent()
}
