/*
 * Closed set of one-off screen events: start the call or close the screen.
 */
package ru.velnevan.app.ui.call

sealed class ScreenEvent {

    object StartCall : ScreenEvent()
    object CloseScreen : ScreenEvent()
}
