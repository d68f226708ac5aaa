/*
 * Carries the call settings that trigger navigation to the call screen.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

import ru.velnevan.app.models.data.queue.CallSettings

sealed class ScreenSet {
	class Content(val item: CallSettings) : ScreenSet()
}
