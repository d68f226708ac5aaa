/*
 * Pairs a country's data with the layout resource that renders it as a list item.
 */
package ru.velnevan.app.widgets.countries

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class CountryItemWidget(
    override val itemData: CountryPresModel
) : WidgetItem {

    override val res: Int = R.layout.w_item_country

}
