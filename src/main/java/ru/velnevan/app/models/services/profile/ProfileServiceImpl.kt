/*
 * Posts the new email through DocApi. On success, it writes the email into the cached profile,
 * saves that profile, then signals emailSavedSubject.
 */
package ru.velnevan.app.models.services.profile

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostChangeEmailRequestBody
import ru.velnevan.app.models.data.profile.repository.ProfileRepository

class ProfileServiceImpl(
    private val docApi: DocApi,
    private val profileRepository: ProfileRepository
) : ProfileService {

    /**
     * A PublishSubject replays nothing, so only subscribers present at a successful save are
     * notified.
     */
    override val emailSavedSubject = PublishSubject.create<Unit>()

    override fun saveEmail(email: String): Completable {
        return docApi.postProfileEmail(PostChangeEmailRequestBody(email)).flatMapCompletable {
            if (it.success) {
                // Requires a cached profile; if there is none, !! throws and the Completable fails
                // with that error.
                val cachedProfile = profileRepository.getProfileFromCache()!!.apply { this.email = email }
                profileRepository.saveChanges(cachedProfile)
                emailSavedSubject.onNext(Unit)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }
}
