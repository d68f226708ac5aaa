package ru.velnevan.app.widgets.analyzes.lab_price

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class LabPriceItemWidget(
  private val itemData: LaboratoryPricePresModel
) : WidgetItem {
  /**
   * The layout id returned by getRes; fixed for every instance.
   */
  private val res = R.layout.w_item_lab_price

  override fun getItemData() = itemData

  override fun getRes() = res
}
