/*
 * Copies each stored Realm field into a plain Profile. An id that was saved as 0 for a missing
 * value comes back as 0, not null.
 */
package ru.velnevan.app.models.data.profile.repository.cache.realm

import ru.velnevan.app.models.data.profile.Profile

class ProfileFromRealmObjectMapper {

  fun map(from: ProfileRealmObject): Profile =
    Profile(
      id = from.id,
      name = from.name,
      middleName = from.middleName,
      email = from.email,
      phone = from.phone,
      avatar = from.avatar,
      secondName = from.secondName
    )

}
