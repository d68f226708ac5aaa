/*
 * The screen is either loading or has the loaded description text.
 */
package ru.velnevan.app.ui.about_us

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val text : String) : ScreenState()
}
