/*
 * Loads the user's profile fields from DocApi, keeps them with a map of current values keyed by
 * field code, and posts that map on save. loadProfileFields must run first, since it resets both
 * collections that canBeSaved and saveUpdates read; changeFieldValue then overwrites single
 * entries.
 */
package ru.velnevan.app.models.services.confirm_profile_fields

import io.reactivex.Completable
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService

class ConfirmProfileFieldsServiceImpl(
    private val docApi: DocApi,
    private val flavorsProvider: FlavorsProvider,
    private val userAuthorizationService: UserAuthorizationService
) : ConfirmProfileFieldsService, KoinComponent {
    private val loginByPhoneService: LoginByPhoneService by inject()

    private val loadedFields = mutableListOf<ProfileField>()
    /**
     * Seeded with all loaded values, so saveUpdates sends unchanged fields too, plus any code set
     * via changeFieldValue.
     */
    private val changedValues = mutableMapOf<String, String>()

    override fun loadProfileFields(): Single<List<ProfileField>> {
        return docApi.getUserFields()
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(response.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
            .flatMap { fields ->
                loadedFields.clear()
                loadedFields.addAll(fields)

                changedValues.clear()
                // A null value becomes an empty string; with duplicate codes the later field wins.
                changedValues.putAll(fields.map { it.code to (it.value ?: "") })

                Single.just(fields)
            }
    }

    override fun changeFieldValue(code: String, value: String) {
        changedValues[code] = value
    }

    /**
     * Only loaded required fields are checked, so it is true before any load; a required field
     * loaded as null holds "" and blocks saving.
     */
    override fun canBeSaved(): Boolean = loadedFields
        .filter(ProfileField::required)
        .none { changedValues[it.code].isNullOrBlank() }

    override fun saveUpdates(): Completable {
        return docApi.postUserFields(changedValues)
            .flatMapCompletable { response ->
                if (response.success) {
                    // On success only FRANCHISE and DOCTOR_NEAR record the user as registered;
                    // other flavors just complete.
                    when (flavorsProvider.getFlavor()) {
                        Flavor.FRANCHISE, Flavor.DOCTOR_NEAR ->
                            userAuthorizationService.saveUserRegistered()
                        else -> {}
                    }
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }
}
