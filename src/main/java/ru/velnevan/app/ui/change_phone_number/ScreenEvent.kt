package ru.velnevan.app.ui.change_phone_number

/**
 * One-off actions; NavigateUp makes the screen close itself.
 */
sealed class ScreenEvent {
    object NavigateUp : ScreenEvent()
}
