package ru.velnevan.app.ui.main.medcards

/**
 * One-off screen actions. Medcard carries the id of the tapped medcard.
 */
sealed class ScreenEvent {
    class Medcard(val id: Long) : ScreenEvent()
}
