/*
 * Bundles dialog items so that a single list entry can show them together.
 */
package ru.velnevan.app.widgets.select_title

import ru.velnevan.app.base.widgets.ItemData

class DialogItemsGroup(
    val items: List<DialogItem>
): ItemData
