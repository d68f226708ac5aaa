/*
 * Pairs a step presentation model with the layout for one step row.
 */
package ru.velnevan.app.widgets.telecheckup.step

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class StepItemWidget(override val itemData: StepPresModel) : WidgetItem {
  override val res = R.layout.w_item_step
}
