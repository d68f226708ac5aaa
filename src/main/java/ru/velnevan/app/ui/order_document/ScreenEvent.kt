package ru.velnevan.app.ui.order_document

/**
 * One-off actions; Chat opens the consultation chat once the document is accepted.
 */
sealed class ScreenEvent {
    object Chat : ScreenEvent()
}
