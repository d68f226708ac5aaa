/*
 * Fetches translations for a locale from DocApi and stores them through the cache data source,
 * replacing earlier entries. Lookups read only that cache and never touch the network.
 */
package ru.velnevan.app.models.data.translations.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.translations.repository.cache.TranslationsCacheDataSource

class TranslationsRepositoryImpl(
        private val docApi: DocApi,
        private val translationsCacheDataSource: TranslationsCacheDataSource
) : TranslationsRepository {

    override fun loadTranslationsFromServer(locale: String): Completable {
        return docApi.getTranslations(locale)
                .flatMap { response ->
                    if (response.success) {
                        Single.just(response.data)
                    } else {
                        Single.error(Throwable("Request failed"))
                    }
                }
                .flatMapCompletable { translations ->
                    translationsCacheDataSource.clear()
                    // Clearing before saving drops codes that are absent from the new set. A
                    // failed request skips both steps and keeps the old cache.
                    translationsCacheDataSource.saveAll(translations)
                    Completable.complete()
                }
    }

    override fun findTranslationInCache(key: String): String {
        // Never returns null. A missing key falls back to checkKey, which has one built-in text
        // and otherwise returns the key itself.
        return translationsCacheDataSource.find(key) ?: checkKey(key)
    }

    override fun clearCache() {
        translationsCacheDataSource.clear()
    }

    private fun checkKey(key: String): String {
        return when (key) {
            "call.press.back" -> "Нажатие вернет вас к звонку"
            else -> key
        }
    }
}
