package ru.velnevan.app.ui.change_phone_number

/**
 * Loading carries whether the loader is shown; Content carries the phone number to show in the field.
 */
sealed class ScreenState {
    class Loading(val loader: Boolean) : ScreenState()
    class Content(val item: String) : ScreenState()
}
