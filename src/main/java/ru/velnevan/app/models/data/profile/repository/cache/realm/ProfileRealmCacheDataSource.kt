/*
 * Keeps at most one profile in Realm. Saving replaces every existing profile row inside one
 * transaction, and reading maps the first row to a plain Profile. Each call opens its own Realm
 * from the provider and closes it through use.
 */
package ru.velnevan.app.models.data.profile.repository.cache.realm

import io.realm.Realm
import ru.velnevan.app.models.data.profile.Profile
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource

class ProfileRealmCacheDataSource(private val realmProvider: () -> Realm) : ProfileCacheDataSource {

  private val profileToRealmObjectMapper = ProfileToRealmObjectMapper()
  private val profileFromRealmObjectMapper = ProfileFromRealmObjectMapper()

  override fun retainProfile(profile: Profile) {
    realmProvider().use {
      it.executeTransaction {
        // Deleting all rows first means only the new profile remains once the transaction commits.
        it.delete(ProfileRealmObject::class.java)
        it.insert(profileToRealmObjectMapper.map(profile))
      }
    }
  }

  override fun deleteProfile() {
    realmProvider().use {
      it.executeTransaction {
        it.delete(ProfileRealmObject::class.java)
      }
    }
  }

  override fun getProfile(): Profile? =
    realmProvider().use { realm ->
      val profile = realm.where(ProfileRealmObject::class.java).findFirst()

      val unmanagedProfile = profile?.let { realm.copyFromRealm(it) }

      return unmanagedProfile?.let { profileFromRealmObjectMapper.map(it) }
    }

}
