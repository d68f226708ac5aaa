/*
 * A planned-notes screen is either loading or showing a list of widget items.
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
  object Loading : ScreenState()
  class Content(val items : List<WidgetItem>) : ScreenState()
}
