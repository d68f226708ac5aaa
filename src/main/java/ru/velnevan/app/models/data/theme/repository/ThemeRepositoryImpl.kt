/*
 * Fetches the palette from DocApi, falls back to a built-in palette on any error, and parses each
 * color string. It then replaces both caches with the result and emits on
 * onThemeCacheChangedSubject. Lookups by ColorCodes check the in-memory map first, then translate
 * the code through THEME_COLORS to a palette name. That name is read from the persistent cache,
 * and any hit is memoized in memory.
 */
package ru.velnevan.app.models.data.theme.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.PalleteInfo
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.repository.cache.ThemeCacheDataSource
import ru.velnevan.app.models.data.theme.repository.cache.inmemory.ThemeInMemoryDataSource
import ru.velnevan.app.utils.parseColor

class ThemeRepositoryImpl(
    private val docApi: DocApi,
    private val themeCacheDataSource: ThemeCacheDataSource,
    private val themeInMemoryDataSource: ThemeInMemoryDataSource
) : ThemeRepository {
    /**
     * PublishSubject keeps no replay, so only observers already subscribed when a load finishes
     * are told; later subscribers must read colors themselves.
     */
    override val onThemeCacheChangedSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * An unsuccessful response or null data becomes an error here, so it reaches the same fallback
     * as a failed request.
     */
    override fun loadAndSaveColors(): Completable = docApi.getMobilePalettes()
        .flatMap { if (it.success && it.data != null) Single.just(it.data) else Single.error(Throwable("Request failed")) }
        // Falls back to the built-in palette when the request fails
        .onErrorReturn {listDebugColor() }
        .map { list -> list.map { it.name to it.color.parseColor() }.toMap() }
        .flatMapCompletable {result ->  Completable.create { emitter ->
            themeInMemoryDataSource.clear()
            // The in-memory map is cleared along with the persistent cache so memoized values from
            // the old palette cannot shadow the new ones. The notification comes after the save so
            // listeners read the fresh colors.
            themeCacheDataSource.clear()
            themeCacheDataSource.saveColorsInCache(result)
            onThemeCacheChangedSubject.onNext(Unit)
            emitter.onComplete()
        }}

    override fun findColor(code: String): Int? = themeCacheDataSource.findInCache(code)
    /**
     * Returns null when the code has no THEME_COLORS entry or the name is absent from the cache.
     * Misses are not memoized, so each one repeats the persistent lookup. For example, a first
     * call reads the cache by name and stores the Int, and a second call returns it from memory.
     */
    override fun findColor(code: ColorCodes): Int? {
        return themeInMemoryDataSource.findColor(code)
            ?: THEME_COLORS[code]?.let { codeValue ->
                findColor(codeValue)?.also { findValue ->
                    themeInMemoryDataSource.saveColor(code, findValue)
                }
            }
    }

    override fun findColor(code: ColorCodes, defaultColor: Int): Int =
        findColor(code) ?: defaultColor

    override fun requireColor(code: ColorCodes): Int =
        findColor(code) ?: throw IllegalArgumentException("Unknown color code: $code")

    override fun clearCache() {
        themeInMemoryDataSource.clear()
        themeCacheDataSource.clear()
    }
    private val listColor = mutableListOf<PalleteInfo>()
    private fun listDebugColor(): List<PalleteInfo>{
        debugColors().forEach {
            listColor.add(PalleteInfo(it.key,it.value))
        }
        return listColor
    }
    /**
     * Palette names with color strings that go through parseColor exactly like server values:
     * the colors of res/values/colors.xml (lead 5, which no ColorCodes reads, repeats lead 4).
     */
    private fun debugColors(): Map<String,String>{
       return  mapOf(
        "polar 1" to "#FFFFFF",
        "polar 2" to "#E0E0E0",
        "polar 3" to "#EEEEEE",
        "polar 4" to "#8C8C8C",
        "polar 5" to "#616161",
        "polar 6" to "#212121",
        "polar 7" to "#141414",
        "coal 1" to "#FFFFFF",
        "coal 2" to "#EEEEEE",
        "coal 3" to "#DCDCDC",
        "coal 4" to "#8C8C8C",
        "coal 5" to "#616161",
        "coal 6" to "#303030",
        "coal 7" to "#212121",
        "coal 8" to "#141414",
        "lead 1" to "#E3F2FD",
        "lead 2" to "#1565C0",
        "lead 3" to "#1E88E5",
        "lead 4" to "#BBDEFB",
        "lead 5" to "#BBDEFB",
        "color 1" to "#FFC800",
        "color 2" to "#32C896",
        "color 3" to "#1E96FF",
        "color 4" to "#FF8C00",
        "accent 1" to "#32C896",
        "accent 2" to "#FF3C41",
        "accent 3" to "#FFC800",
        "accent 4" to "#D97800",
        "accent 5" to "#1E96FF",
        "accent 6" to "#E65100"
            )
    }
}
