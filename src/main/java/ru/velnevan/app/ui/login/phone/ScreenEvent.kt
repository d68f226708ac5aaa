/*
 * LoginCode is posted by the ViewModel after sendPhone completes without error.
 */
package ru.velnevan.app.ui.login.phone

sealed class ScreenEvent {
    object LoginCode : ScreenEvent()
}
