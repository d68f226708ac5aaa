/*
 * Function object that opens the default-configuration Realm each time the translations cache
 * invokes it.
 */
package ru.velnevan.app.models.data

import io.realm.Realm

internal object TranslationsRealmInstance : () -> Realm {
    override fun invoke(): Realm = Realm.getDefaultInstance()
}
