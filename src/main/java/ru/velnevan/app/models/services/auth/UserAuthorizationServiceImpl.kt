/*
 * Keeps the user's session in one shared-preferences file: access token, refresh token, a
 * registration flag and an anonymous flag. Tokens come from DocApi, through anonymous
 * authorization or a refresh, and are written by saveAuthorizationData. They are read back by
 * token, isAuthorized and isAnonymAuthorized. logout stops observers, clears caches, wipes those
 * keys, replaces the Firebase push token and emits on onUserLoggedOutSubject.
 */
package ru.velnevan.app.models.services.auth

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostUserRefreshRequestBody
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs

class UserAuthorizationServiceImpl(
    private val context: Context,
    private val pinCodeService: PinCodeService,
    private val watchOnBoardingService: WatchOnBoardingService,
    private val profileRepository: ProfileRepository,
    private val themeRepository: ThemeRepository,
    private val translationsRepository: TranslationsRepository,
    private val docApi: DocApi,
    private val notificationsRepository: NotificationsRepository,
    private val appointmentObserverService: AppointmentObserverService,
    private val shopRepository: ShopRepository,
    private val chatAssistantRepository: ChatAssistantRepository,
    private val notificationsService: NotificationsService
) : UserAuthorizationService, KoinComponent {

    /**
     * Both delegates are resolved lazily from Koin on first use, not when the service is
     * constructed.
     */
    private val partnerRepository: PartnerRepository by inject()
    private val deliverPushTokenService: DeliverPushTokenService by inject()

    /**
     * A PublishSubject replays nothing, so only subscribers present at logout time receive the
     * emission.
     */
    override val onUserLoggedOutSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Token
     */
    override val token: String? get() {
        // Returns null when no token was saved, or after deleteToken or logout removed it.
        return context.getSharedPrefs(FILE_NAME)
            .getString(ARG_TOKEN, null)
    }

    /**
     * With no stored refresh token this fails at once with RefreshTokenNotExistsException and
     * makes no request. Otherwise it posts the token and stores the returned pair. The anonymous
     * flag is left to the interface's default argument.
     */
    override fun refreshTokens() : Completable {
        return context.getSharedPrefs(FILE_NAME)
            .getString(ARG_REFRESH_TOKEN, null)?.let { refreshToken ->
                docApi.postUserRefresh(
                    PostUserRefreshRequestBody(refreshToken = refreshToken)
                ).flatMapCompletable {
                    // Success needs both the success flag and non-null data. Any other response
                    // fails with a generic Throwable and leaves the stored tokens untouched.
                    if (it.success && it.data != null) {
                        saveAuthorizationData(
                            it.data!!.accessToken,
                            it.data!!.refreshToken)
                        Completable.complete()
                    } else {
                        Completable.error(Throwable("Request failed"))
                    }
                }
            } ?: Completable.error(RefreshTokenNotExistsException())
    }

    /**
     * SharedPreferences treats putString with a null value as a removal, so a null token deletes
     * its key. A null isAnonym keeps whatever flag was stored. Push token delivery starts only
     * when isAnonym is explicitly false.
     */
    override fun saveAuthorizationData(token: String?, refreshToken: String?, isAnonym: Boolean?) {
        context.editSharedPrefs(FILE_NAME) {
            it.putString(ARG_TOKEN, token)
            it.putString(ARG_REFRESH_TOKEN, refreshToken)
            if (isAnonym != null) {
                it.putBoolean(ARG_IS_AUTHORIZATION_ANONYMOUS, isAnonym)
            }

        }
        if (isAnonym == false) {
            deliverPushTokenService.startSendPushTokenIfNeed()
        }
    }

    override fun saveUserRegistered() {
        context.editSharedPrefs(FILE_NAME) {
            it.putBoolean(ARG_REGISTRATION_COMPLETE, true)
        }
    }

    /**
     * User authorization status
     */
    override fun isAuthorized(): Boolean {
        val sharedPrefs = context.getSharedPrefs(FILE_NAME)

        // Needs both a refresh token and the registration flag. After anonymousAuthorization
        // alone, the refresh token exists but the flag is still false, so this returns false until
        // saveUserRegistered runs.
        return sharedPrefs.getString(ARG_REFRESH_TOKEN, null) != null &&
                sharedPrefs.getBoolean(ARG_REGISTRATION_COMPLETE, false)
    }

    /**
     * Returns false when the flag was never written or was removed by logout.
     */
    override fun isAnonymAuthorized(): Boolean =
        context.getSharedPrefs(FILE_NAME).getBoolean(ARG_IS_AUTHORIZATION_ANONYMOUS, false)

    /**
     * Logout
     */
    override fun logout(): Completable {
        // Everything runs synchronously when the Completable is subscribed. It completes without
        // waiting for the Firebase callbacks below.
        return Completable.create {
            appointmentObserverService.stopObserve()
            notificationsService.stopCheckForNewNotifications()
            themeRepository.clearCache()
            translationsRepository.clearCache()
            profileRepository.deleteProfileFromCache()
            pinCodeService.removePinCode()
            notificationsRepository.clearCache()
            watchOnBoardingService.reset()
            shopRepository.reset()

            chatAssistantRepository.reset()

            // All four session keys are removed, so token is null afterwards and both
            // authorization checks return false.
            context.editSharedPrefs(FILE_NAME) {
                it.remove(ARG_TOKEN)
                it.remove(ARG_REFRESH_TOKEN)
                it.remove(ARG_REGISTRATION_COMPLETE)
                it.remove(ARG_IS_AUTHORIZATION_ANONYMOUS)
            }
            partnerRepository.clearLocalCache()
            val firebase = FirebaseMessaging.getInstance()
            // deleteToken is asynchronous. Only after it finishes is a fresh token requested and
            // handed to the delivery service. If fetching it fails, no new push token is saved.
            firebase.deleteToken().addOnCompleteListener {
                firebase.token.addOnCompleteListener { info ->
                    if (info.isSuccessful) {
                        deliverPushTokenService.clearPushToken()
                        deliverPushTokenService.saveNewPushToken(info.result)
                    }
                }
            }

            // Listeners are notified after caches and preferences are cleared, so anything they
            // read already sees the logged-out state.
            onUserLoggedOutSubject.onNext(Unit)
            it.onComplete()
        }
    }

    /**
     * Drops only the access token. The refresh token and flags stay, so isAuthorized is unchanged
     * and refreshTokens can still obtain a new access token.
     */
    override fun deleteToken() {
        context.editSharedPrefs(FILE_NAME) {
            it.remove(ARG_TOKEN)
        }
    }

    /**
     * Stores the tokens with isAnonym set to true, which records the anonymous flag and skips push
     * token delivery.
     */
    override fun anonymousAuthorization(): Completable {
        return docApi.postUserAuthAnonymous().flatMapCompletable {
            if (it.success && it.data != null) {
                saveAuthorizationData(it.data!!.accessToken, it.data!!.refreshToken, true)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    companion object {
        /**
         * Name of the preferences file that every method here reads and writes.
         */
        private const val FILE_NAME = "UserAuthorizationService"

        private const val ARG_TOKEN = "ARG_TOKEN"
        private const val ARG_REFRESH_TOKEN = "ARG_REFRESH_TOKEN"
        private const val ARG_REGISTRATION_COMPLETE = "ARG_REGISTRATION_COMPLETE"
        private const val ARG_IS_AUTHORIZATION_ANONYMOUS = "ARG_IS_AUTHORIZATION_ANONYMOUS"
    }
}
