/*
 * Realm entity for one translation. The default values let Realm construct it, and FIELD_CODE
 * names the lookup field.
 */
package ru.velnevan.app.models.data.translations.repository.cache.realm

import io.realm.RealmObject

open class TranslationRealmObject(
        var code: String = "",
        var value: String = ""
) : RealmObject() {

    companion object {
        const val FIELD_CODE = "code"
    }
}
