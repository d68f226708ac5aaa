/*
 * Pairs a DocumentPresModel with the w_item_document layout resource through WidgetItem.
 */
package ru.velnevan.app.widgets.document

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class DocumentItemWidget(
    override val itemData: DocumentPresModel,
) : WidgetItem {
    override val res: Int = R.layout.w_item_document
}
