/*
 * Links a DescriptionItem to the layout resource that shows it as a list item.
 */
package ru.velnevan.app.widgets.description

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class DescriptionItemWidget(
    override val itemData: DescriptionItem
) : WidgetItem {

    override val res: Int = R.layout.w_item_description_v2

}
