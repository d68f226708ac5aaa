/*
 * One-off view model events; Document makes the screen open that document's details.
 */
package ru.velnevan.app.ui.documents

import ru.velnevan.app.widgets.document.DocumentPresModel

sealed class ScreenEvent {
    class Document(val item: DocumentPresModel) : ScreenEvent()
}
