package ru.velnevan.app.ui.pin.enter

/**
 * One-off actions; NextStep leaves the PIN screen once the code is accepted.
 */
sealed class ScreenEvent {
    object NextStep : ScreenEvent()
}
