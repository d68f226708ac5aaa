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
    override val onThemeCacheChangedSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Replaces the stored palette with the server one, or with the built-in palette when the
     * request fails or returns no data, then notifies subscribers.
     */
    override fun loadAndSaveColors(): Completable = docApi.getMobilePalettes()
        .flatMap { if (it.success && it.data != null) Single.just(it.data) else Single.error(Throwable("Request failed")) }
        // Falls back to the built-in palette when the request fails
        .onErrorReturn {listDebugColor() }
        .map { list -> list.map { it.name to it.color.parseColor() }.toMap() }
        .flatMapCompletable {result ->  Completable.create { emitter ->
            themeInMemoryDataSource.clear()
            themeCacheDataSource.clear()
            themeCacheDataSource.saveColorsInCache(result)
            // Emitted only after the new colors are saved, so subscribers reading the cache see
            // the new palette.
            onThemeCacheChangedSubject.onNext(Unit)
            emitter.onComplete()
        }}

    override fun findColor(code: String): Int? = themeCacheDataSource.findInCache(code)
    override fun findColor(code: ColorCodes): Int? {
        // Checks the in-memory layer first. On a miss, it maps the code through THEME_COLORS to a
        // palette name, reads the persistent cache and keeps a hit in memory. A missing mapping or
        // entry yields null and stores nothing.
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

    /**
     * Clears the in-memory layer as well, so later lookups fall through to the persistent cache
     * again.
     */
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
     * Palette names with color strings that go through parseColor exactly like server values.
     */
    private fun debugColors(): Map<String,String>{
       return  mapOf(
        "polar 1" to "2131100268",
        "polar 2" to "2131100269",
        "polar 3" to "2131100270",
        "polar 4" to "2131100271",
        "polar 5" to "2131100272",
        "polar 6" to "2131100273",
        "polar 7" to "2131100274",
        "coal 1" to "2131099708",
        "coal 2" to "2131099709",
        "coal 3" to "2131099710",
        "coal 4" to "2131099711",
        "coal 5" to "2131099712",
        "coal 6" to "2131099713",
        "coal 7" to "2131099714",
        "coal 8" to "2131099715",
        "lead 1" to "2131099788",
        "lead 2" to "2131099789",
        "lead 3" to "2131099790",
        "lead 4" to "2131099791",
        "lead 5" to "2131099792",
        "color 1" to "2131099717",
        "color 2" to "2131099718",
        "color 3" to "2131099719",
        "color 4" to "2131099720",
        "accent 1" to "2131099673",
        "accent 2" to "2131099674",
        "accent 3" to "2131099675",
        "accent 4" to "2131099676",
        "accent 5" to "2131099677",
        "accent 6" to "2131099678"
            )
    }
}
