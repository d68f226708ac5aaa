/*
 * Carries the texts for one description block; every text defaults to an empty string and isLast
 * defaults to false.
 */
package ru.velnevan.app.widgets.description

import ru.velnevan.app.base.widgets.ItemData

class DescriptionItem(
    val title: String = "",
    val subTitle: String = "",
    val text: String = "",
    val hint: String = "",
    val isLast: Boolean = false
) : ItemData {
}
