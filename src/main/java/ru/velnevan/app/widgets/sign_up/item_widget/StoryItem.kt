/*
 * Wraps one StoryPresModel with the l_widget_story_item layout resource as a WidgetItem for the
 * stories list.
 */
package ru.velnevan.app.widgets.sign_up.item_widget

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.main.sign_up.StoryPresModel

class StoryItem(override val itemData: StoryPresModel) : WidgetItem {
    override val res: Int = R.layout.l_widget_story_item
}
