/*
 * Storage contract for translation code-to-text pairs, where find returns null for an unknown
 * code.
 */
package ru.velnevan.app.models.data.translations.repository.cache

interface TranslationsCacheDataSource {

    fun clear()

    fun saveAll(translations: Map<String, String>)

    fun find(code: String): String?
}
