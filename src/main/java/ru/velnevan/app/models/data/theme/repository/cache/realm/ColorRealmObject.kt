/*
 * Realm row pairing a palette name with its color; defaults allow no-arg construction.
 */
package ru.velnevan.app.models.data.theme.repository.cache.realm

import io.realm.RealmObject

open class ColorRealmObject(
    var code: String = "",
    var value: Int = 0
) : RealmObject() {
    companion object {
        const val FIELD_CODE = "code"
    }
}
