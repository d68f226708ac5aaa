/*
 * Contract for loading profile fields, recording edits by code, checking required ones and saving
 * them back.
 */
package ru.velnevan.app.models.services.confirm_profile_fields

import io.reactivex.Completable
import io.reactivex.Single

interface ConfirmProfileFieldsService {
    fun loadProfileFields(): Single<List<ProfileField>>
    fun changeFieldValue(code: String, value: String)
    fun canBeSaved(): Boolean
    fun saveUpdates(): Completable
}
