/*
 * States observed by CallPopup: Loading brings up the loader, and Content carries the model to
 * display.
 */
package ru.velnevan.app.ui.call_popup

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: CallPresModel) : ScreenState()
}
