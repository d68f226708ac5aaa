/*
 * What the incoming-call screen shows: a loading placeholder or the caller's details.
 */
package ru.velnevan.app.ui.incoming_call

sealed class ScreenState {
    class Content(val item: CallInfoPresModel) : ScreenState()
    class Loading(val loader: Boolean) : ScreenState()
}
