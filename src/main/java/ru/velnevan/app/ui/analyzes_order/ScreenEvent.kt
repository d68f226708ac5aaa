package ru.velnevan.app.ui.analyzes_order

/**
 * One-off actions; NavigateUp makes the screen close itself.
 */
sealed class ScreenEvent {
    object NavigateUp : ScreenEvent()
}
