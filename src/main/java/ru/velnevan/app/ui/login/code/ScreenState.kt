/*
 * States for the login code screen: loading visibility, content flag, button visibility and text
 * changes.
 */
package ru.velnevan.app.ui.login.code

sealed class ScreenState {
    class Loading(val visible: Boolean) : ScreenState()
    class Content(val checkCode: Boolean) : ScreenState()
    class ButtonVisibility(val visible: Boolean, val textChange: Boolean) : ScreenState()
    class TextChange(val title: String, val resentCodeText: String) : ScreenState()
}
