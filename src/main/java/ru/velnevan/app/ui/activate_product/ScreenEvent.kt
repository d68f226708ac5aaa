package ru.velnevan.app.ui.activate_product

/**
 * CloseScreen carries no data, so it is a single shared object.
 */
sealed class ScreenEvent {
    object CloseScreen : ScreenEvent()
}
