/*
 * Keeps translations in Realm, opening a fresh instance from the provider on each call and closing
 * it through use. Writes run inside transactions. Reads copy the match out of Realm before the
 * instance closes.
 */
package ru.velnevan.app.models.data.translations.repository.cache.realm

import io.realm.Realm
import ru.velnevan.app.models.data.translations.repository.cache.TranslationsCacheDataSource

class TranslationsRealmCacheDataSource(
        private val realmProvider: () -> Realm
) : TranslationsCacheDataSource {

    private val translationToRealmObjectMapper =
            TranslationToRealmObjectMapper()

    override fun clear() {
        realmProvider().use { realm ->
            realm.executeTransaction { it.delete(TranslationRealmObject::class.java) }
        }
    }

    override fun saveAll(translations: Map<String, String>) {
        realmProvider().use { realm ->
            realm.executeTransaction {
                // No primary key is declared on the row, so repeated saves add duplicates unless
                // the rows are cleared first, as loadTranslationsFromServer does.
                it.insert(translations.entries.map(translationToRealmObjectMapper::map))
            }
        }
    }

    override fun find(code: String): String? {
        return realmProvider().use {  realm ->
            realm.where(TranslationRealmObject::class.java)
                    .equalTo(TranslationRealmObject.FIELD_CODE, code)
                    .findFirst()?.let { realm.copyFromRealm(it).value }
        }
    }
}
