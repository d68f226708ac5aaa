/*
 * Models the document screen as either still loading or showing the loaded document text.
 */
package ru.velnevan.app.ui.order_document

sealed class ScreenState {

    object Loading : ScreenState()

    class Content(
        val text: String
    ) : ScreenState()
}
