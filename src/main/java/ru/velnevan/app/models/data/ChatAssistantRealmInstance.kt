/*
 * Supplies the default Realm on demand.
 */
package ru.velnevan.app.models.data

import io.realm.Realm

internal object ChatAssistantRealmInstance : () -> Realm {
    /**
     * Realm.init must have run first, and each call returns an instance bound to the calling
     * thread.
     */
    override fun invoke(): Realm = Realm.getDefaultInstance()
}
