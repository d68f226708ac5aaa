package ru.velnevan.app.ui.lab_analyses.laboratories_map

/**
 * Location asks the screen to move to the current location; it carries no data.
 */
sealed class ScreenEvent {
    object Location : ScreenEvent()
}
