package ru.velnevan.app.models.data.translations.repository

import io.reactivex.Completable

/**
 * Translations are keyed by dotted codes, fetched per locale and then read from a local cache.
 */
interface TranslationsRepository {

    /**
     * load translations from server and save it to database
     */
    fun loadTranslationsFromServer(locale: String): Completable

    /***
     * @param key translation keys are delimited with full stops. Example: "calendar.check.not.available"
     *
     * @return translation
     */
    fun findTranslationInCache(key: String): String

    /**
     * clear all translations
     */
    fun clearCache()
}
