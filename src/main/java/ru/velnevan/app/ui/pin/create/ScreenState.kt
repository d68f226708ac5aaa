/*
 * The screen is either Loading or Content, which holds one flag per PIN dot.
 */
package ru.velnevan.app.ui.pin.create

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<Boolean>) : ScreenState()
}
