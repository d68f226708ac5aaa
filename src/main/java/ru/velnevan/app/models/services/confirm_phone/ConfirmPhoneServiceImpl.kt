/*
 * Runs phone confirmation with its state kept in the mutable fields. Callers set mainPhone and
 * contactPhone and ask needToVerifyPhone. They call sendPhoneForVerify to have a code sent to the
 * cleaned contactPhone, then set code and call verifyPhone. On success, verifyPhone copies
 * contactPhone into the cached profile and emits on phoneConfirmedSubject. Request bodies are
 * built from the fields at the moment each method is called.
 */
package ru.velnevan.app.models.services.confirm_phone

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostPhoneConfirmationRequestBody
import ru.velnevan.app.api.doc.requests.PostPhoneSendCodeRequestBody
import ru.velnevan.app.models.data.profile.repository.ProfileRepository

class ConfirmPhoneServiceImpl(
    private val docApi: DocApi,
    private val profileRepository: ProfileRepository
) : ConfirmPhoneService {

    override var mainPhone: String = ""
    override var contactPhone: String = ""
    override var code: String = ""

    override val phoneConfirmedSubject = PublishSubject.create<Unit>()

    override fun needToVerifyPhone(): Boolean {
        // Formatting is ignored: "(12) 34-56" and "123456" both clean to "123456", so no
        // verification is needed. An empty contactPhone also needs none.
        return contactPhone.isNotEmpty() && clearPhone(mainPhone) != clearPhone(contactPhone)
    }

    override fun sendPhoneForVerify(): Completable {
        return docApi.postPhoneSendCode(PostPhoneSendCodeRequestBody(clearPhone(contactPhone))).flatMapCompletable { response ->
            if (response.success) {
                // Clears any earlier entered code so it is not reused with the newly sent one.
                code = ""
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    override fun verifyPhone(): Completable {
        return docApi.postPhoneConfirmation(PostPhoneConfirmationRequestBody(clearPhone(contactPhone), code)).flatMapCompletable { response ->
            if (response.success) {
                // The profile is updated only if one is cached; without one, the confirmation
                // still succeeds and emits. The stored phone is contactPhone as entered, not the
                // cleaned form sent to the server.
                profileRepository.getProfileFromCache()?.let {
                    it.phone = contactPhone
                    profileRepository.saveChanges(it)
                }
                phoneConfirmedSubject.onNext(Unit)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    /**
     * Removes only spaces, hyphens and parentheses; other characters, such as a leading plus,
     * remain.
     */
    private fun clearPhone(phone: String): String {
        return phone
            .replace(" ", "")
            .replace("-", "")
            .replace("(", "")
            .replace(")", "")
    }
}
