/*
 * Wraps an item id so it can be stored as a map marker's tag.
 */
package ru.velnevan.app.utils.marker_map_render

class ItemTag(
    val itemId:Long
)
