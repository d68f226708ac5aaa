/*
 * Realm-stored profile row. The class is open and every field has a default so Realm can subclass
 * it and build it without arguments.
 */
package ru.velnevan.app.models.data.profile.repository.cache.realm

import io.realm.RealmObject

open class ProfileRealmObject(
  var id: Long = 0,
  var avatar: String? = null,
  var name: String? = null,
  var email: String? = null,
  var secondName: String? = null,
  var middleName: String? = null,
  var phone: String? = null
) : RealmObject()
