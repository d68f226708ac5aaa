package ru.velnevan.app.widgets.analyzes.lab_price

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class LabPriceItemWidget(
  override val itemData: LaboratoryPricePresModel
) : WidgetItem {
  /**
   * The layout id; fixed for every instance.
   */
  override val res = R.layout.w_item_lab_price
}
