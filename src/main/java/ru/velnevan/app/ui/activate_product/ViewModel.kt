/*
 * Drives a promo-code screen. Text typed by the user flows through enterPromoCodeCompleteSubject
 * into a debounced server check, and the result sets the screen state and whether the next button
 * is enabled. The code under check is kept in checkedActivationCode, which onNextButtonClicked
 * later sends for activation. Activation shows the step loader until it ends, then either posts
 * CloseScreen or shows a notification. The init block runs setupEnterPinCode so that
 * onPromoCodeChanged has a subscriber, since a PublishSubject drops values sent before anyone
 * subscribes.
 */
package ru.velnevan.app.ui.activate_product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.services.activate_code.ActivateCodeService

class ViewModel(
    private val dialogsManager: DialogsManager,
    private val activateCodeService: ActivateCodeService
) : RxViewModel() {

    /**
     * Starts as Loading, but init replaces it with Content(false) at once, so observers first see
     * an unchecked form.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val _setNextStepLoaderVisible = MutableLiveData(false)
    val setNextStepLoaderVisible: LiveData<Boolean> = _setNextStepLoaderVisible

    private val _setNextButtonEnabled = MutableLiveData(false)
    val setNextButtonEnabled: LiveData<Boolean> = _setNextButtonEnabled

    private val enterPromoCodeCompleteSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Set to each code as its check starts and cleared when the check returns false or errors, so
     * after a true result it holds the accepted code.
     */
    private var checkedActivationCode: String = ""

    init {
        AnalyticalService.trackEvent("Promo_code")
        _screenState.value = ScreenState.Content(false)
        setupEnterPinCode()
    }

    // region internal

    fun onPromoCodeChanged(newPromoCode: String) {
        // Every edit goes to the subject, and the pipeline in setupEnterPinCode decides which
        // values reach the server.
        enterPromoCodeCompleteSubject.onNext(newPromoCode)
    }

    fun onNextButtonClicked() {
        // The loader stays visible until doFinally in sendPromoCodeAndLoadTheme hides it.
        _setNextStepLoaderVisible.value = true
        sendPromoCodeAndLoadTheme(checkedActivationCode)
    }

    // endregion internal

    // region business

    private fun setupEnterPinCode() {
        // Typing A, AB and ABC less than 400 ms apart emits only ABC, 400 ms after the last
        // change. A value equal to the previous emission is dropped by distinctUntilChanged, and
        // switchMap discards an older check once a newer code arrives.
        launchRx {
            enterPromoCodeCompleteSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { code ->
                    _screenState.value = ScreenState.Loading
                    // Disabled while the check runs, so the button cannot send a code whose check
                    // has not finished.
                    _setNextButtonEnabled.value = false
                }
                .observeOn(Schedulers.io())
                .switchMap { code ->
                    checkedActivationCode = code
                    checkPromoCodeSingle(code)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isCorrect ->
                        AnalyticalService.trackEvent("Promocode_try", isCorrect.toString(), checkedActivationCode)
                        if (isCorrect.not()) {
                            checkedActivationCode = ""
                        }
                        _screenState.value = ScreenState.Content(isCorrect)
                        _setNextButtonEnabled.value = isCorrect
                    },
                    {
                        // the failed stream is terminated, so subscribe anew
                        checkedActivationCode = ""
                        _screenState.value = ScreenState.Content(false)
                        _setNextButtonEnabled.value = false
                        // The new subscription also starts a fresh distinctUntilChanged, so the
                        // same code can be checked again after an error.
                        setupEnterPinCode()
                    }
                )
        }
    }

    private fun checkPromoCodeSingle(code: String): Observable<Boolean> {
        return activateCodeService.check(code).toObservable()
    }

    private fun sendPromoCodeAndLoadTheme(code: String) {
        launchRx {
            activateCodeService
                .apply(code)
                .compose(ioToMainComposer.completable())
                .doFinally {
                    // Runs after both success and error, so the loader always hides.
                    _setNextStepLoaderVisible.value = false
                }
                .subscribe({
                    AnalyticalService.trackEvent("Promocode_activation", "true", code)
                    _screenEvent.postValue(ScreenEvent.CloseScreen)
                }, {
                    AnalyticalService.trackEvent("Promocode_activation", "false", code)
                    dialogsManager.showNotification("Не удалось отправить промокод")
                })
        }
    }

    // endregion business
}
