package ru.velnevan.app.ui.splash

/**
 * There is no error state: a failed load leaves the splash at Loading.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    object Content : ScreenState()
}
