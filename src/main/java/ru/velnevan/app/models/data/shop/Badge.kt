/*
 * Label attached to a shop product, with an optional color.
 */
package ru.velnevan.app.models.data.shop

class Badge(
    val text: String,
    val color: String?
)
