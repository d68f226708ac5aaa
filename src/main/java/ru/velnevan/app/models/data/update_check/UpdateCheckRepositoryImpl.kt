/*
 * Asks the server whether an update is needed by sending the cached profile id, device model, OS
 * release and fixed literal values. It then unwraps the response envelope into an UpdateCheck or
 * an error.
 */
package ru.velnevan.app.models.data.update_check

import android.os.Build
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostUpdateCheckRequestBody
import ru.velnevan.app.models.data.profile.repository.ProfileRepository

class UpdateCheckRepositoryImpl(
        private val docApi: DocApi
) : UpdateCheckRepository, KoinComponent {

    private val profileRepository: ProfileRepository by inject()

    override fun getCheckUpdate(): Single<UpdateCheck> {
        // Null when no profile is cached; the request is still sent, with a null client id.
        val clientId = profileRepository.getProfileFromCache()?.id
        val deviceModel = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        val body = PostUpdateCheckRequestBody(clientId, "2.1.9", "android", osVersion, "sovcom", deviceModel)

        return docApi.postUpdateCheck(
                body
        ).flatMap {
            // Only a successful response that carries data becomes a value; anything else fails
            // the Single with a generic message.
            if (it.success &&
                    it.data != null
            ) {
                Single.just(it.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }
}
