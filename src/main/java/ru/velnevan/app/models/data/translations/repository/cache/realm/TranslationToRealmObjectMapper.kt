/*
 * Turns one map entry into a Realm translation row, using the key as the code.
 */
package ru.velnevan.app.models.data.translations.repository.cache.realm

class TranslationToRealmObjectMapper {

    fun map(from: Map.Entry<String, String>): TranslationRealmObject {
        return TranslationRealmObject(from.key, from.value)
    }
}
