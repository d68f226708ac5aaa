package ru.velnevan.app.ui.splash

/**
 * There is no error state: a failed load puts the splash back to Loading, which loads again.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    object Content : ScreenState()
}
