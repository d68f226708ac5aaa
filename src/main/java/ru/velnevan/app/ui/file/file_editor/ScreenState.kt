/*
 * Two states of the file editor screen: loading, or content with one file.
 */
package ru.velnevan.app.ui.file.file_editor

import ru.velnevan.app.widgets.file.FilePresModel

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(
        val item: FilePresModel
    ) : ScreenState()
}
