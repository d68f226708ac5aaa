/*
 * Loading toggles around the phone request; Content carries the selected country's mask and phone
 * code.
 */
package ru.velnevan.app.ui.login.phone

sealed class ScreenState {

    class Loading(val visible: Boolean) : ScreenState()
    class Content(val phoneMask: String, val phoneCode: String) : ScreenState()

}
