/*
 * Navigation event; the screen answers NavigateUp by closing the top screen.
 */
package ru.velnevan.app.ui.notifications

sealed class ScreenEvent {
    object NavigateUp : ScreenEvent()
}
