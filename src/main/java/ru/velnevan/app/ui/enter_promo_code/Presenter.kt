/*
 * Drives a promo-code entry screen. Each non-blank edit goes into a subject, is debounced by 400
 * ms, skipped if unchanged, checked by a service on the io scheduler, and the result is shown
 * through View on the main thread. checkedActivationCode holds the code that was last sent for
 * checking and is cleared on blank input or a failed check. acceptPromoCode hands that code to
 * onPromoCodeSelect. onCreate must run before edits arrive, since a PublishSubject drops values
 * emitted before it has a subscriber.
 */
package ru.velnevan.app.ui.enter_promo_code

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.check_promo_code.CheckPromoCodeResult
import ru.velnevan.app.models.services.check_promo_code.CheckPromoCodeService

class Presenter(
    view: View,
    private val productId: Long?,
    private val bankCardId: Long?,
    private val emcIds: List<Long>?
) : MvpPresenter<View>(view), KoinComponent {

    private val checkPromoCodeService: CheckPromoCodeService by inject()

    private val enterPromoCodeCompleteSubject: PublishSubject<String> = PublishSubject.create()

    override fun onCreate() {
        setupEnterPinCode()
    }

    /**
     * Empty means no code has passed a check; every path that empties it also disables Next.
     */
    private var checkedActivationCode: String = ""

    /**
     * Set by the caller before acceptPromoCode runs; the default does nothing.
     */
    var onPromoCodeSelect: (String) -> Unit = {}

    fun onPromoCodeChanged(newPromoCode: String) {
        // Blank text never enters the debounce, so the result UI resets at once.
        if (newPromoCode.isNotBlank()) {
            enterPromoCodeCompleteSubject.onNext(newPromoCode)
        } else {
            checkedActivationCode = ""
            view?.setError(null)
            view?.hideCheckPromoCodeResult()
            view?.setNextButtonEnabled(false)
        }
    }

    fun acceptPromoCode() {
        AnalyticalService.trackEvent(
            MetricType.PROMO_CODE_SALE_ACTIVATION.value,
            "true",
            checkedActivationCode
        )
        // Sends the last checked code, which relies on Next being enabled only after a successful
        // check.
        onPromoCodeSelect(checkedActivationCode)
        closeScreen()
    }

    /**
     * Each new subscription starts with fresh debounce and distinct state, so the same text can be
     * checked again after an error.
     */
    private fun setupEnterPinCode() {
        compositeDisposable.add(
            enterPromoCodeCompleteSubject.debounce(400, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Runs on the main thread before the request, showing the loader and blocking
                    // Next while the check is pending.
                    view?.setError(null)
                    view?.showCheckPromoCodeLoader()
                    view?.setNextButtonEnabled(false)
                }
                .observeOn(Schedulers.io())
                .switchMap { enterPromoCode ->
                    checkedActivationCode = enterPromoCode
                    // switchMap disposes a pending request when newer text arrives, so if ABC is
                    // still being checked when ABCD comes in, only ABCD's result is shown.
                    checkPromoCodeSingle(enterPromoCode)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ checkPromoCodeResult ->
                    when (checkPromoCodeResult) {
                        is CheckPromoCodeResult.Success -> {
                            AnalyticalService.trackEvent(
                                MetricType.PROMO_CODE_SALE_TRY.value,
                                "true",
                                checkedActivationCode
                            )
                            view?.setError(null)
                            view?.showCheckPromoCodeResult(true)
                            view?.setNextButtonEnabled(true)
                        }
                        is CheckPromoCodeResult.Error -> {
                            AnalyticalService.trackEvent(
                                MetricType.PROMO_CODE_SALE_TRY.value,
                                "false",
                                checkedActivationCode
                            )
                            checkedActivationCode = ""
                            view?.setError(checkPromoCodeResult.reason)
                            view?.showCheckPromoCodeResult(false)
                            view?.setNextButtonEnabled(false)
                        }
                    }
                }, { error ->
                    checkedActivationCode = ""
                    view?.setError(error.message)
                    view?.showCheckPromoCodeResult(false)
                    view?.setNextButtonEnabled(false)
                    // The error ends the stream, so subscribe again
                    setupEnterPinCode()
                })
        )
    }

    private fun checkPromoCodeSingle(promoCode: String): Observable<CheckPromoCodeResult> {
        // The purchase check runs only when all three ids are present; otherwise the order check
        // runs. The Single is turned into an Observable so it can be used in switchMap.
        return if (productId != null && bankCardId != null && emcIds != null) {
            checkPromoCodeService.checkPromoCodeForBuyProduct(
                promoCode,
                productId,
                emcIds,
                bankCardId
            ).toObservable()
        } else {
            checkPromoCodeService.checkPromoCodeForOrder(promoCode).toObservable()
        }
    }

}
