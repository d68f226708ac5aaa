/*
 * Converts a Profile into a storable Realm object field by field. A null id becomes 0, since the
 * stored id is non-null.
 */
package ru.velnevan.app.models.data.profile.repository.cache.realm

import ru.velnevan.app.models.data.profile.Profile

class ProfileToRealmObjectMapper {

  fun map(from: Profile): ProfileRealmObject =
    ProfileRealmObject(
      id = from.id ?: 0,
      name = from.name,
      phone = from.phone,
      email = from.email,
      avatar = from.avatar,
      middleName = from.middleName,
      secondName = from.secondName
    )

}
