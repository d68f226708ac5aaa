/*
 * Pairs an ImageMiniPresModel with the w_item_image_mini_square layout as a WidgetItem.
 */
package ru.velnevan.app.widgets.image

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class ImageMiniSquareItemWidget(override val itemData: ImageMiniPresModel) : WidgetItem {
    override val res = R.layout.w_item_image_mini_square
}
