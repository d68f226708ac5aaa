/*
 * Abstracts local storage of a single profile: save it, delete it, or read it back, with null when
 * nothing is stored.
 */
package ru.velnevan.app.models.data.profile.repository.cache

import ru.velnevan.app.models.data.profile.Profile

interface ProfileCacheDataSource {

  fun retainProfile(profile: Profile)

  fun deleteProfile()

  fun getProfile(): Profile?

}
