/*
 * Obtains the application's access token and keeps it in private shared preferences.
 * authorizeApplication posts the configured login and password, and writes the token when the
 * response succeeds and carries data. getToken reads the token back and returns null until that
 * write has happened or after deleteToken removes it. All three methods share one preferences file
 * and key.
 */
package ru.velnevan.app.models.services.auth

import android.content.Context

import io.reactivex.Completable

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostAuthRequestBody
import ru.velnevan.app.utils.editSharedPrefs

class AppAuthorizationServiceImpl(
        private val context: Context,
        private val login: String,
        private val password: String,
        private val docApi: DocApi
) : AppAuthorizationService {

    override fun getToken(): String? = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(ARG_TOKEN, null)

    override fun authorizeApplication(): Completable =
            docApi.postAuth(PostAuthRequestBody(login, password))
                    .flatMapCompletable { response ->
                        if (response.success && response.data != null) {
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so getToken already sees the new token when the Completable
                            // completes.
                            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                                    .edit()
                                    .putString(ARG_TOKEN, response.data.accessToken)
                                    .apply()
                            Completable.complete()
                        } else {
                            Completable.error(Throwable("Request failed"))
                        }
                    }

    override fun deleteToken() {
        context.editSharedPrefs(FILE_NAME) {
            remove(ARG_TOKEN)
        }
    }

    companion object {

        private const val FILE_NAME = "AppAuthorizationService"
        private const val ARG_TOKEN = "ARG_TOKEN"
    }
}
