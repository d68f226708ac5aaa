/*
 * Implemented by row views that render one ItemData when bound.
 */
package ru.velnevan.app.base.widgets

interface Widget {
    fun setData(item: ItemData)
}
