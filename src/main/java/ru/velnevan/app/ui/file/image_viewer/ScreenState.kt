/*
 * The two states the image screen renders: loading, or loaded file.
 */
package ru.velnevan.app.ui.file.image_viewer

import ru.velnevan.app.widgets.file.FilePresModel

sealed class ScreenState {
  object Loading : ScreenState()
  class Content(val item: FilePresModel) : ScreenState()
}
