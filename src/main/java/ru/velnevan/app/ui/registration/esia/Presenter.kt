/*
 * Runs the ESIA registration screen: onCreate opens the login page at the endpoint's URL and shows
 * the skip button only in the FRANCHISE_ESIA_PHONE flow. needReloadEndpoint checks a URL, and on a
 * match reloads the endpoint and reopens this screen. onHtmlReady passes page HTML to
 * tryAuthorize. On success it loads the profile and then shop availability behind a loader, and
 * routes to PIN creation or profile check. Every navigation goes through resetStackAndShowScreen,
 * which replaces the stack.
 */
package ru.velnevan.app.ui.registration.esia

import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.esia.EsiaEndpointManager
import ru.velnevan.app.models.services.registration.EsiaRegistrationService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen

/**
 * Dependencies come lazily from Koin and are resolved on first access.
 */
class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {
    private val profileRepository: ProfileRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    private val esiaEndpointManager: EsiaEndpointManager by inject()
    private val esiaRegistrationService: EsiaRegistrationService by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()
    private val registrationFlowNavigator: RegistrationFlowNavigator by inject()
    private val hostsRepository: HostsRepository by inject()
    private val shopRepository: ShopRepository by inject()

    override fun onCreate() {
        view?.showLoginPage(esiaEndpointManager.endpoint)
        view?.setSkipButtonVisibility(
            registrationFlowNavigator.flow == RegistrationFlow.FRANCHISE_ESIA_PHONE
        )
    }

    fun skip() {
        screensManager.resetStackAndShowScreen(ProfileCheckRegistrationScreen())
    }

    fun needReloadEndpoint(url: String?): Boolean {
        return if (url != null && url == "https://${hostsRepository.getCurrentHost()}/") {
            // Reload the endpoint, retrying every second until it succeeds, then reopen the screen
            compositeDisposable.add(
                esiaEndpointManager.loadEndpoint()
                    .compose(composer.completable())
                    .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                    .subscribe(
                        {
                            // A fresh screen runs onCreate again, which reads the reloaded
                            // endpoint.
                            screensManager.resetStackAndShowScreen(EsiaRegistrationScreen())
                        },
                        { }
                    )
            )
            // Returns true at once, before the reload finishes.
            true
        } else {
            false
        }
    }

    fun onHtmlReady(content: String) {
        if (esiaRegistrationService.tryAuthorize(content)) {
            // The requests start inside the callback given to the view, not directly here.
            view?.setLoadProfileDataLoaderVisible(true) {
                // The profile value is discarded, and shop availability loads only after the
                // profile succeeds; a failure in either goes to the error dialog.
                compositeDisposable.add(profileRepository.loadUserProfile()
                    .ignoreElement()
                    .andThen(shopRepository.loadIsShopAvailable())
                    .compose(composer.completable())
                    .doFinally {
                        // Hides the loader after success, error or disposal.
                        view?.setLoadProfileDataLoaderVisible(false)
                    }
                    .subscribe(
                        {
                            // Authorization is checked only after both loads finish.
                            if (userAuthorizationService.isAuthorized()) {
                                screensManager.resetStackAndShowScreen(
                                    CreatePinCodeScreen()
                                )
                            } else {
                                screensManager.resetStackAndShowScreen(
                                    ProfileCheckRegistrationScreen()
                                )
                            }
                        },
                        { error ->
                            dialogsManager.showMessageError(
                                error,
                                StringCodes.ERROR_REQUEST
                            )
                        }
                    ))
            }
        } else {
            // Shows the web view so the login page can be used further.
            view?.setWebViewVisibility(true)
        }
    }
}
