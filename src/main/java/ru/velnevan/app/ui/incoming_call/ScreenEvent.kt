/*
 * Two one-shot outcomes the incoming-call screen reacts to: rejected or answered.
 */
package ru.velnevan.app.ui.incoming_call

sealed class ScreenEvent {
    object RejectCall : ScreenEvent()
    object AnswerCall : ScreenEvent()
}
