/*
 * Models a screen as either still loading or showing one FilePresModel.
 */
package ru.velnevan.app.ui.file.file_info

import ru.velnevan.app.widgets.file.FilePresModel

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: FilePresModel) : ScreenState()
}
