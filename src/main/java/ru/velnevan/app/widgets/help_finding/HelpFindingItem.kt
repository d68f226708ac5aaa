/*
 * Pairs a HelpFindingPresModel with the w_item_help_finding layout as a WidgetItem.
 */
package ru.velnevan.app.widgets.help_finding

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class HelpFindingItem(override val itemData: HelpFindingPresModel) : WidgetItem {
    override val res = R.layout.w_item_help_finding
}
