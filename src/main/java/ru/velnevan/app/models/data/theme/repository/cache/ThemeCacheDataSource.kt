/*
 * Persistent store mapping palette names to parsed color ints.
 */
package ru.velnevan.app.models.data.theme.repository.cache

interface ThemeCacheDataSource {
    fun clear()
    fun saveColorsInCache(colors: Map<String, Int>)
    fun findInCache(code: String): Int?
}
