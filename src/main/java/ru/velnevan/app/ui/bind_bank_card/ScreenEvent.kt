package ru.velnevan.app.ui.bind_bank_card

/**
 * One-off actions; CloseScreen closes the screen once the card is bound.
 */
sealed class ScreenEvent {
    object CloseScreen : ScreenEvent()
}
