package ru.velnevan.app.ui.pin.create

/**
 * One-off actions; NextStep leaves the PIN screen once the code is accepted.
 */
sealed class ScreenEvent {
    object NextStep : ScreenEvent()
}
