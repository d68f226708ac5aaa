/*
 * Loads the profile from the API and, on success, caches it and records phone and name as
 * analytics user properties before emitting it. The other three methods pass straight through to
 * the cache data source.
 */
package ru.velnevan.app.models.data.profile.repository

import io.reactivex.Single
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.profile.Profile
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource

class ProfileRepositoryImpl(
  private val docApi: DocApi,
  private val profileCacheDataSource: ProfileCacheDataSource
): ProfileRepository {

  override fun loadUserProfile(): Single<Profile> {
    return docApi.getUserProfile()
      .flatMap {
        when {
          // Only a successful response that carries data counts. Anything else, including success
          // with null data, fails the Single with a generic error.
          it.success && it.data != null -> {
            profileCacheDataSource.retainProfile(it.data)
            // Each analytics property is set only when its value is non-null.
            it.data.phone?.let { FirebaseService.setUserProperty("user_phone", it) }
            it.data.name?.let { FirebaseService.setUserProperty("user_name", it) }
            Single.just(it.data)
          }
          else -> Single.error(Throwable("Request failed"))
        }
      }
  }

  override fun getProfileFromCache() =
    profileCacheDataSource.getProfile()

  override fun deleteProfileFromCache() {
    profileCacheDataSource.deleteProfile()
  }

  override fun saveChanges(profile: Profile) {
    profileCacheDataSource.retainProfile(profile)
  }

}
