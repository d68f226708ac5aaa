package ru.velnevan.app.ui.change_phone_number

/**
 * One-off actions; NavigateUp makes the screen close itself, ConfirmCode opens the entry of the
 * code sent to the new number.
 */
sealed class ScreenEvent {
    object NavigateUp : ScreenEvent()
    object ConfirmCode : ScreenEvent()
}
