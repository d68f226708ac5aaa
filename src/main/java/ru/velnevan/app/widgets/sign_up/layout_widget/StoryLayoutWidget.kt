/*
 * Binds a StoryData with the l_widget_story layout resource as a WidgetItem for the stories row.
 */
package ru.velnevan.app.widgets.sign_up.layout_widget

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.main.sign_up.StoryData

class StoryLayoutWidget(override val itemData: StoryData) : WidgetItem {
    override val res: Int = R.layout.l_widget_story
}
