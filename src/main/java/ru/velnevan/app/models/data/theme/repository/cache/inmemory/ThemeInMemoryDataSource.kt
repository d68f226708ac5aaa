/*
 * Per-ColorCodes memo of resolved color ints in front of the persistent palette cache.
 */
package ru.velnevan.app.models.data.theme.repository.cache.inmemory

import ru.velnevan.app.models.data.theme.ColorCodes

interface ThemeInMemoryDataSource {
    fun clear()
    fun saveColor(colorCodes: ColorCodes, color: Int)
    fun findColor(colorCodes: ColorCodes): Int?
}
