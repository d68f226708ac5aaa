/*
 * Holds the category and product widget items shown together as content.
 */
package ru.velnevan.app.ui.main.shop

import ru.velnevan.app.base.widgets.WidgetItem

class ContentPresModel(
    val categories: List<WidgetItem>,
    val products: List<WidgetItem>
)
