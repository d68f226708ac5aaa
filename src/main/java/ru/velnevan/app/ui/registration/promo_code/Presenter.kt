/*
 * Drives the promo-code step of registration. Each edit of the code is pushed into a subject,
 * debounced, deduplicated and checked on the io scheduler, and the last code that passed is kept
 * for the Next button. Pressing Next applies that code and then loads colors, support phones and,
 * for authorized users, shop availability, one after another. When all of them succeed, the
 * navigation stack is reset to PIN creation or to a registration screen chosen by the current
 * flow. Every subscription is added to compositeDisposable.
 */
package ru.velnevan.app.ui.registration.promo_code

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.utils.logD

class Presenter(
    view: View
) : MvpPresenter<View>(view), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val dialogsManager: DialogsManager by inject()

    private val activateCodeService: ActivateCodeService by inject()

    private val userAuthorizationService: UserAuthorizationService by inject()

    private val registrationFlowNavigator: RegistrationFlowNavigator by inject()

    private val showSupportPhonesService: ShowSupportPhonesService by inject()

    private val supportPhonesRepository: SupportPhonesRepository by inject()

    private val shopRepository: ShopRepository by inject()

    /**
     * Receives every edit of the code. The pipeline built in setupEnterPinCode subscribes to it.
     */
    private val enterPromoCodeCompleteSubject = PublishSubject.create<String>()

    /**
     * Holds the code sent for the latest check and is cleared when that check returns false or
     * fails. Next is disabled while a check runs, so it can only be used with a code that passed.
     */
    private var checkedActivationCode: String = ""


    /**
     * The pipeline has to exist before any edit arrives, because a PublishSubject drops items that
     * have no subscriber.
     */
    override fun onCreate() {
        setupEnterPinCode()
    }

    /*

    Methods

     */

    fun showSupportPhones() = showSupportPhonesService.showSupportPhonesSelector()

    fun onPromoCodeChanged(newPromoCode: String) {
        enterPromoCodeCompleteSubject.onNext(newPromoCode)
    }

    fun onNextButtonClicked() {
        // The apply request is started from the callback handed to the view, so it uses
        // checkedActivationCode as it stands when that callback runs.
        view?.setNextStepLoaderVisible(true) { sendPromoCodeAndLoadTheme(checkedActivationCode) }
    }


    /*

    Private

     */

    private fun setupEnterPinCode() {
        // If "AB" and then "ABC" arrive within 400 ms, only "ABC" is checked. If the text goes
        // from "ABC" to "ABCD" and back to "ABC" within 400 ms, distinctUntilChanged drops the
        // repeated "ABC".
        compositeDisposable.add(
            enterPromoCodeCompleteSubject.debounce(400L, TimeUnit.MILLISECONDS).distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // These view calls run on the main thread, before the check moves to io.
                    view?.showCheckPromoCodeLoader()
                    view?.setNextButtonEnabled(false)
                }
                .observeOn(Schedulers.io())
                .switchMap { pin ->
                    checkedActivationCode = pin
                    // switchMap disposes a check that is still running when a newer code arrives,
                    // so a stale result never reaches the view.
                    checkPromoCodeSingle(pin)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isCorrectPromoCode ->
                        if (!isCorrectPromoCode) checkedActivationCode = ""
                        view?.showCheckPromoCodeResult(isCorrectPromoCode)
                        view?.setNextButtonEnabled(isCorrectPromoCode)
                    }
                ) {
                    // An error ends the whole stream, so the view is reset to its invalid state
                    // here.
                    checkedActivationCode = ""
                    view?.showCheckPromoCodeResult(false)
                    view?.setNextButtonEnabled(false)

                    // Builds and subscribes a new pipeline so that later edits are still checked.
                    setupEnterPinCode()
                }
        )
    }

    /**
     * Turns the check result into an Observable so that switchMap can use it.
     */
    private fun checkPromoCodeSingle(code: String): Observable<Boolean> =
        activateCodeService.check(code).toObservable()

    private fun sendPromoCodeAndLoadTheme(code: String) {
        // Load themes
        val loadThemes: Completable =
            activateCodeService.apply(code).andThen(themeRepository.loadAndSaveColors())
                .andThen(supportPhonesRepository.loadSupportPhones())

        // Unauthorized users skip this step, and it completes at once.
        val loadIsShopAvailable: Completable =
            if (userAuthorizationService.isAuthorized()) shopRepository.loadIsShopAvailable()
            else Completable.complete()

        // The steps run in order, and the first failure skips the rest and goes to the error
        // dialog. doFinally hides the loader on both success and failure.
        compositeDisposable.add(
            loadThemes.andThen(loadIsShopAvailable)
                .compose(composer.completable())
                .doFinally { view?.setNextStepLoaderVisible(false) }
	            .subscribe(
		            {
                        // Authorized users go straight to PIN creation, and the registration flow
                        // is not consulted.
                        if (userAuthorizationService.isAuthorized()) {
                            screensManager.resetStackAndShowScreen(CreatePinCodeScreen())
                            return@subscribe
                        }

	                    // For any other flow the code only logs the value and does not navigate.
	                    when (registrationFlowNavigator.flow) {
		                    RegistrationFlow.FRANCHISE_ESIA,
		                    RegistrationFlow.FRANCHISE_ESIA_PHONE -> screensManager.resetStackAndShowScreen(
                                EsiaRegistrationScreen()
                            )
		                    RegistrationFlow.FRANCHISE_PHONE -> screensManager.resetStackAndShowScreen(
                                ProfileCheckRegistrationScreen()
                            )
		                    else -> logD("Registration flow unknow: ${registrationFlowNavigator.flow}")
	                    }
		            },
		            { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
	            )
        )
    }

}
