/*
 * Pairs a LanguagePresModel with the w_item_languages layout resource as a WidgetItem.
 */
package ru.velnevan.app.widgets.languages

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class LanguagesItemWidget(override val itemData: LanguagePresModel) : WidgetItem {
    override val res: Int = R.layout.w_item_languages
}
