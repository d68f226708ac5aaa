package ru.velnevan.app.widgets.image

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

/**
 * Pairs an ImagePresModel with the w_item_image layout.
 */
class ImageItem(override val itemData: ImagePresModel) : WidgetItem {
    override val res = R.layout.w_item_image
}
