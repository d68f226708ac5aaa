package ru.velnevan.app.ui.lock_screen_incoming_call

// Одноразовые события экрана, например навигация
sealed class ScreenEvent {
	/**
	 * Finishes the activity and is logged as a call reject.
	 */
	object CloseScreen : ScreenEvent()
}
