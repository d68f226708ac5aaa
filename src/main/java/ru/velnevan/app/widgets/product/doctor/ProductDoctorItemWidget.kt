/*
 * Pairs a doctor presentation model with the list row layout used to render it.
 */
package ru.velnevan.app.widgets.product.doctor

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ProductDoctorItemWidget(
    override val itemData: ProductDoctorPresModel
) : WidgetItem {
    override val res: Int = R.layout.w_item_product_doctor
}
