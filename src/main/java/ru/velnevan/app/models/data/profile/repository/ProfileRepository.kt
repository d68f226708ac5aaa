/*
 * Declares profile access: an asynchronous network load returned as a Single, plus synchronous
 * read, delete and overwrite of a locally cached copy.
 */
package ru.velnevan.app.models.data.profile.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.profile.Profile

interface ProfileRepository {

  fun loadUserProfile(): Single<Profile>

  fun getProfileFromCache(): Profile?

  fun deleteProfileFromCache()

  fun saveChanges(profile: Profile)

}
