/*
 * Hands out Realm's default instance each time it is invoked.
 */
package ru.velnevan.app.models.data

import io.realm.Realm

internal object DefaultRealmProvider: () -> Realm {
  override fun invoke(): Realm = Realm.getDefaultInstance()
}
