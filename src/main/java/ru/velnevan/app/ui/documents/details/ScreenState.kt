/*
 * States the details screen renders: loading, or content holding the document HTML.
 */
package ru.velnevan.app.ui.documents.details

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val text: String) : ScreenState()
}
