/*
 * Loading shows the full-screen loader; Content carries caller details to display.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

sealed class ScreenState {
	object Loading : ScreenState()

	class Content(val item: IncomingCallPresModel) : ScreenState()
}
