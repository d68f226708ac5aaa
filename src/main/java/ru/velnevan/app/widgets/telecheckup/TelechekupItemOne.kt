/*
 * Pairs a presentation model with the layout used when a telecheckup list has exactly one entry.
 */
package ru.velnevan.app.widgets.telecheckup

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class TelechekupItemOne(override val itemData: TelechackupPresModel) : WidgetItem {
  override val res = R.layout.l_widget_telechackup_one_item
}
