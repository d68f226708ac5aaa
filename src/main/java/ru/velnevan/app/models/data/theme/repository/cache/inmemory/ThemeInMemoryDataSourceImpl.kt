/*
 * Holds resolved colors in a plain mutable map keyed by ColorCodes; saving an existing code
 * overwrites it, and unsaved codes return null.
 */
package ru.velnevan.app.models.data.theme.repository.cache.inmemory

import ru.velnevan.app.models.data.theme.ColorCodes

class ThemeInMemoryDataSourceImpl : ThemeInMemoryDataSource {
    private val colors = mutableMapOf<ColorCodes, Int>()

    override fun clear() {
        colors.clear()
    }

    override fun saveColor(colorCodes: ColorCodes, color: Int) {
        colors[colorCodes] = color
    }

    override fun findColor(colorCodes: ColorCodes): Int? = colors[colorCodes]
}
