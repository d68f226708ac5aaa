/*
 * Runs the partner picker. On create it subscribes to code activations, then loads partners and
 * sends them to the view as list items. Picking a partner and activating a code each show a
 * loader, run a repository request that hides the loader when it ends, and close screens up to
 * SelectPartnerPopup on success. Failed requests show an error dialog.
 */
package ru.velnevan.app.ui.select_partner

import io.reactivex.Single
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.partner.repository.PartnerRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.ui.activate_product.ActivateProductScreen
import ru.velnevan.app.ui.call.CallScreen

class Presenter(view: View) : MvpPresenter<View>(view) {
    private val partnerRepository: PartnerRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    private val activateCodeService: ActivateCodeService by inject()

    private val partnersToPresModelMapper = PartnersToPresModelMapper()

    /**
     * The subscription is made before loading, so an activation that arrives during the load still
     * triggers a theme change.
     */
    override fun onCreate() {
        subscribeOnNewProductActivated()

        loadPartners()
    }

    fun showActivateProductScreen() {
        screensManager.showScreen(ActivateProductScreen())
    }

    fun changePartner(id: Long) {
        // The request starts only inside the loader callback, so nothing is sent when no view is
        // attached. doFinally clears the loader on both success and failure.
        view?.setChangePartnerLoaderVisibility(true) {
            compositeDisposable.add(
                partnerRepository.changePartner(id)
                    .compose(composer.completable())
                    .doFinally { view?.setChangePartnerLoaderVisibility(false) }
                    .subscribe({
                        // The status bar color changes only when verifyShowScreen returns true for
                        // CallScreen's class name.
                        if (screensManager.verifyShowScreen(CallScreen::class.java.name)) {
                            view?.changeStatusBarColor()
                        }
                        screensManager.closeUntil(SelectPartnerPopup::class.java, true)
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            )
        }
    }

    private fun loadPartners() {
        // A failure in getAll or in the mapping is retried after one second, with no limit, so
        // such failures never reach the error callback below.
        compositeDisposable.add(
            partnerRepository.getAll()
                .flatMap { Single.just(partnersToPresModelMapper.map(it)) }
                // Retry after a one-second delay on every failure
                .retryWhen { throwableFlowable -> throwableFlowable.delay(1, TimeUnit.SECONDS) }
                .compose(composer.single())
                .subscribe({ view?.refreshPartners(it) }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        )
    }

    /**
     * Each emission of onCodeActivateSubject starts changePartnerTheme, whatever value it carries.
     */
    private fun subscribeOnNewProductActivated() {
        compositeDisposable.add(
            activateCodeService.onCodeActivateSubject
                .compose(composer.observable())
                .subscribe { changePartnerTheme() }
        )
    }

    private fun changePartnerTheme() {
        view?.setChangePartnerLoaderVisibility(true) {
            compositeDisposable.add(
                partnerRepository.changePartnerTheme()
                    .compose(composer.completable())
                    .doFinally { view?.setChangePartnerLoaderVisibility(false) }
                    .subscribe({
                        screensManager.closeUntil(SelectPartnerPopup::class.java, true)
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            )
        }
    }
}
