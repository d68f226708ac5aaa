/*
 * Contract for a theme palette store: load and persist palette colors, look them up by palette
 * name or ColorCodes, clear them, and signal cache changes.
 */
package ru.velnevan.app.models.data.theme.repository

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.theme.ColorCodes

interface ThemeRepository {
    fun clearCache()
    fun loadAndSaveColors(): Completable
    fun findColor(code: String): Int?
    fun findColor(code: ColorCodes): Int?
    fun findColor(code: ColorCodes, defaultColor: Int): Int
    fun requireColor(code: ColorCodes): Int
    val onThemeCacheChangedSubject: PublishSubject<Unit>
}
