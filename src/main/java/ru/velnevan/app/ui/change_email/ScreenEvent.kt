package ru.velnevan.app.ui.change_email

/**
 * One-off actions; NavigateUp makes the screen close itself.
 */
sealed class ScreenEvent {
    object NavigateUp : ScreenEvent()
}
