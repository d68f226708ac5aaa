/*
 * Pairs row data with the layout resource used as its view type.
 */
package ru.velnevan.app.base.widgets

interface WidgetItem {
    val itemData: ItemData
    val res: Int
}
