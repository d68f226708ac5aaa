package ru.velnevan.app.ui.change_email

/**
 * Loading carries whether the loader is shown; Content carries the e-mail to show in the field.
 */
sealed class ScreenState {
    class Loading(val loader: Boolean) : ScreenState()
    class Content(val item: String) : ScreenState()
}
