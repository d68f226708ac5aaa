/*
 * Loading has no data; Content carries the profile presentation model.
 */
package ru.velnevan.app.ui.pin.enter

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ProfilePresModel) : ScreenState()
}
