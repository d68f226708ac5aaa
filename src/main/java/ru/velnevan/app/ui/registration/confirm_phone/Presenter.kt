/*
 * Keeps the entered code in ConfirmPhoneService and verifies it once it reaches four characters,
 * closing the screen on success. A 60-second countdown hides the resend button until it reaches
 * zero. The countdown starts on creation and again on each resend. Requests and timers are added
 * to compositeDisposable.
 */
package ru.velnevan.app.ui.registration.confirm_phone

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService

class Presenter(view: View) :
    MvpPresenter<View>(view) {
    companion object {
        private const val CODE_LENGTH = 4
        private const val RESEND_CODE_DELAY = 60
    }

    private val dialogsManager by inject<DialogsManager>()
    private val confirmPhoneService by inject<ConfirmPhoneService>()

    override fun onCreate() {
        view?.refreshPhoneView(confirmPhoneService.contactPhone)
        startCountDownResendCodePossibility()
        view?.refreshCode(confirmPhoneService.code)
    }

    fun onCodeChanged(newCode: String) {
        confirmPhoneService.code = newCode
        // Verification runs only at exactly 4 characters. Typing a fifth does not trigger it, but
        // deleting back to four triggers it again.
        if (confirmPhoneService.code.length == CODE_LENGTH) {
            checkPinCode()
        }
    }

    fun resendCodeClicked() {
        // The countdown starts before the request, so the button hides at once, whatever the
        // request's result.
        startCountDownResendCodePossibility()
        compositeDisposable.add(confirmPhoneService.sendPhoneForVerify()
            .compose(composer.completable())
            .subscribe({}, { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }))
    }

    private fun checkPinCode() {
        // The request starts only after the loader's show animation ends. doFinally hides the
        // loader after both success and error.
        view?.setSendCodeLoaderVisibility(true) {
            compositeDisposable.add(confirmPhoneService.verifyPhone()
                .compose(composer.completable())
                .doFinally {
                    view?.setSendCodeLoaderVisibility(false)
                }
                .subscribe({
                    screensManager.closeTopScreen()
                }, {
                    dialogsManager.showMessageError(it,
                        StringCodes.ERROR_REQUEST)
                })
            )
        }
    }

    private fun startCountDownResendCodePossibility() {
        compositeDisposable.add(
            Observable.range(1, RESEND_CODE_DELAY)
                .concatMap { Observable.just(it).delay(1, TimeUnit.SECONDS) }
                .map { RESEND_CODE_DELAY - it }
                .compose(composer.observable())
                .doOnSubscribe {
                    // Shows "00:60" before the first tick. padStart with CODE_LENGTH / 2 pads to
                    // two digits, so 5 becomes "00:05".
                    view?.setRefreshTime(
                        "00:" + RESEND_CODE_DELAY.toString()
                            .padStart(CODE_LENGTH / 2, '0'))
                    view?.setResendCodeButtonVisibility(false)
                }
                .subscribe {
                    view?.setRefreshTime(
                        "00:" + it.toString()
                            .padStart(CODE_LENGTH / 2, '0'))
                    // The 0 arrives with the last tick, 60 seconds after subscription.
                    if (it == 0) {
                        view?.setResendCodeButtonVisibility(true)
                    }
                })
    }

}
