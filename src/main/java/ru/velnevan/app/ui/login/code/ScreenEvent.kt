/*
 * One-off events for the login code screen; NavigateUp is the only one.
 */
package ru.velnevan.app.ui.login.code

sealed class ScreenEvent {
    object NavigateUp: ScreenEvent()
}
