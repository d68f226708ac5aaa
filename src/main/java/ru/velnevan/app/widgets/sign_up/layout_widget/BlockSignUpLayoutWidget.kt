/*
 * Pairs a BlockPresModel with the l_widget_block_sign_up layout resource so a block of sign-up
 * cards can appear as a WidgetItem.
 */
package ru.velnevan.app.widgets.sign_up.layout_widget

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.main.sign_up.BlockPresModel

class BlockSignUpLayoutWidget(override val itemData: BlockPresModel) : WidgetItem {
    override val res: Int = R.layout.l_widget_block_sign_up
}
