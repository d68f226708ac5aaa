/*
 * Keeps the latest push token in shared preferences and, when the user is authorized, sends it to
 * the server in two chained requests. saveNewPushToken and clearPushToken only write the stored
 * value, while startSendPushTokenIfNeed reads it back, posts the token, and after a successful
 * reply posts the VoIP token with the same fields. A reply whose success flag is false in either
 * step turns into an error, and the subscription only logs the outcome. Each send's subscription
 * is added to one shared composite disposable.
 */
package ru.velnevan.app.models.services.push_token

import android.content.Context
import android.util.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostFirebaseSetTokenVoipRequestBody
import ru.velnevan.app.api.doc.requests.PostFirebaseTokenRequestBody
import ru.velnevan.app.api.doc.responses.EmptyResponseBody
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs

class DeliverPushTokenServiceImpl(
    private val context: Context,
    private val docApi: DocApi
) : KoinComponent,
    DeliverPushTokenService {

    /**
     * Koin resolves this lazily on first use rather than through the constructor.
     */
    private val userAuthorizationService by inject<UserAuthorizationService>()
    private val compositeDisposable = CompositeDisposable()

    override fun startSendPushTokenIfNeed() {
        val token = context.getSharedPrefs(FILE_NAME).getString(PARAMETER_PUSH_TOKEN, null)

        Log.d(LOG_TAG, "Token: $token")

        // Nothing is sent without a saved token or an authorized user, and the token stays stored,
        // so a later call can still send it.
        if (token == null || !userAuthorizationService.isAuthorized()) {
            return
        }

        // The token is registered first, then the VoIP token is set with the same data
        compositeDisposable.add(
            docApi.postFirebaseToken(
                body = PostFirebaseTokenRequestBody(
                    token = token,
                    bundle = "ru.velnevan.app.sovcom",
                    version = 37,
                    platform = @Suppress("SpellCheckingInspection") "android"
                )
            ).flatMap {
                if (it.success) {
                    Log.d(LOG_TAG, "Token sent: $token")
                    docApi.postFirebaseSetTokenVoip(
                        body = PostFirebaseSetTokenVoipRequestBody(
                            token = token,
                            bundle = "ru.velnevan.app.sovcom",
                            version = 37,
                            platform = @Suppress("SpellCheckingInspection") "android",
                        )
                    )
                } else {
                    // Turning an unsuccessful first reply into an error skips the VoIP request and
                    // goes straight to the error callback.
                    Single.error<EmptyResponseBody>(Throwable("Request failed"))
                }
            }.flatMapCompletable {
                // The second reply's success flag decides whether the chain completes or fails.
                if (it.success) {
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }.subscribe(
                { Log.d(LOG_TAG, "Push token sent") },
                { error -> Log.d(LOG_TAG, "Failed to send push token: $error") }
            )
        )
    }

    override fun saveNewPushToken(token: String) {
        context.editSharedPrefs(FILE_NAME) {
            putString(PARAMETER_PUSH_TOKEN, token)
        }
    }

    override fun clearPushToken() {
        // The key is removed only when a value is stored, so clearing an empty store writes
        // nothing.
        if (context.getSharedPrefs(FILE_NAME).getString(PARAMETER_PUSH_TOKEN, null) != null) {
            context.editSharedPrefs(FILE_NAME) {
                remove(PARAMETER_PUSH_TOKEN)
            }
        }
    }

    companion object {
        private const val FILE_NAME = "DeliverPushTokenService"
        private const val LOG_TAG = FILE_NAME

        private const val PARAMETER_PUSH_TOKEN = "PARAMETER_PUSH_TOKEN"
    }
}
