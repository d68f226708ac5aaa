/*
 * Both title and price may be null, and LabPriceWidget passes them to setText unchanged.
 */
package ru.velnevan.app.widgets.analyzes.lab_price

import ru.velnevan.app.base.widgets.ItemData

class LaboratoryPricePresModel(
  val title: String?,
  val price: String?
) : ItemData
