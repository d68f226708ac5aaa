/*
 * Four states; the screen maps each one to exactly one visible view.
 */
package ru.velnevan.app.ui.notifications

sealed class ScreenState {
    class AuthorizationRequired(val text: String) : ScreenState()
    object Loading : ScreenState()
    object Empty : ScreenState()
    class Content(val items: List<NotificationsListItem>) : ScreenState()
}
