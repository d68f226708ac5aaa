package ru.velnevan.app.ui.doctor_expert

/**
 * One-off actions; Chat opens the chat once the appointment is made.
 */
sealed class ScreenEvent {
    object Chat : ScreenEvent()
}
