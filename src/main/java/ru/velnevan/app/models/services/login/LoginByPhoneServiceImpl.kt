/*
 * Runs phone login against DocApi as three postPhoneAuth calls that share the mutable phone, code
 * and newsletterStatus fields. sendPhone asks for a code, resendCode asks again with resend set,
 * and sendCode submits the entered code. Each call turns an unsuccessful response into an error
 * Completable. A successful sendCode saves both tokens, then loads the profile, theme colors, shop
 * and assistant availability, and medcards in sequence.
 */
package ru.velnevan.app.models.services.login

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.subjects.PublishSubject

import kotlin.Unit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostPhoneAuthRequestBody
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.utils.clearPhone

class LoginByPhoneServiceImpl(
    private val docApi: DocApi,
    private val userAuthorizationService: UserAuthorizationService,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val chatAssistantRepository: ChatAssistantRepository
) : LoginByPhoneService, KoinComponent {
    override var newsletterStatus: Boolean? = null
    override var serverReceivedCode: String? = null
    /**
     * Koin resolves these lazily on first access, unlike the constructor-supplied repositories
     * above.
     */
    private val registrationFlowNavigator by inject<RegistrationFlowNavigator>()
    private val themeRepository by inject<ThemeRepository>()
    private val medcardsRepository by inject<MedcardsRepository>()

    override val onAuthorizationCompleteSubject = PublishSubject.create<Unit>()
    override val onCodeCompleteSubject = PublishSubject.create<String>()
    /**
     * Each request reads this through clearPhone, so it must be set before any of the three calls.
     */
    override var phone = ""
    override var code = ""
    override val codeMaxLength: Int = 4

    override fun sendPhone(): Completable = docApi.postPhoneAuth(
        body = PostPhoneAuthRequestBody(phone = phone.clearPhone(), resend = false)
    ).flatMapCompletable {
        // Success alone is not enough here: a null data also fails the call.
        if (it.success && it.data != null) {
            serverReceivedCode = it.data.code
            // userRegister is nullable, so only an explicit true saves the registered flag; null
            // or false leaves it alone.
            if (it.data.userRegister == true) {
                userAuthorizationService.saveUserRegistered()
            }
            Completable.complete()
        } else {
            Completable.error(Throwable("Request failed"))
        }
    }

    override fun resendCode(): Completable = docApi.postPhoneAuth(
        body = PostPhoneAuthRequestBody(phone = phone.clearPhone(), resend = true)
    ).flatMapCompletable {
        if (it.success) {
            // Unlike sendPhone, a successful response without data still completes and resets
            // serverReceivedCode to null.
            serverReceivedCode = it.data?.code
            Completable.complete()
        } else {
            Completable.error(Throwable("Request failed"))
        }
    }

    override fun sendCode(): Completable =
        docApi.postPhoneAuth(
            body = PostPhoneAuthRequestBody(
                phone = phone.clearPhone(),
                code = code,
                newsletterStatus = newsletterStatus
            )
        ).flatMapCompletable { response ->
            if (response.success && response.data != null && response.data.accessToken != null && response.data.refreshToken != null) {
                // Called directly while the chain is built, so it runs before any of the loads
                // below.
                userAuthorizationService.saveAuthorizationData(response.data.accessToken, response.data.refreshToken, false)
                // The navigator's flow changes only when the response carries one; otherwise its
                // earlier value stays.
                response.data.flow?.let { registrationFlowNavigator.flow = it }
                // Each step starts only after the previous one completes, and the first error ends
                // the chain and fails sendCode.
                profileRepository.loadUserProfile()
                    .ignoreElement()
                    // drop cached theme colors before loading the user's ones
                    .andThen(CompletableSource { themeRepository.clearCache(); it.onComplete() })
                    .andThen(themeRepository.loadAndSaveColors())
                    .andThen(shopRepository.loadIsShopAvailable())
                    .andThen(chatAssistantRepository.loadIsChatAssistantAvailable())
                    .andThen(medcardsRepository.loadMedcardsFromServer()).ignoreElement()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
}
