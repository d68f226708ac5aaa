/*
 * Drives the card-binding screen. On creation it resets and initializes BindBankCardService, then
 * hides the full-screen loader and publishes the service URL. Each page-start URL from the screen
 * is checked against the service. A match records a "true" input event, may start a card check
 * request, and emits a one-shot close event. When the view model is cleared it pushes a signal
 * into the service's refresh subject.
 */
package ru.velnevan.app.ui.bind_bank_card

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardService
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnErrorAndRetry

class ViewModel(
    private val bindBankCardService: BindBankCardService,
) : RxViewModel() {

    /**
     * Starts true so the full-screen loader covers the screen until init succeeds; the empty error
     * callback leaves it unchanged.
     */
    private val _fullScreenLoaderVisibility = MutableLiveData(true)
    val fullScreenLoaderVisibility: LiveData<Boolean> = _fullScreenLoaderVisibility

    private val _showUrl = MutableLiveData<String?>()
    val showUrl: LiveData<String?> = _showUrl

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents: LiveData<ScreenEvent> = _screenEvents.asLiveData()

    init {
        bindBankCardService.reset()
        initBindService()
    }

    fun onNewPageStartLoad(url: String) {
        // Called once per page start, so a multi-step redirect chain records one "false" event for
        // each address that does not match.
        if (bindBankCardService.checkIsBankCardBound(url)) {
            if (bindBankCardService.checkBankCard) {
                // Fire-and-forget: both callbacks are empty, and the close event below is emitted
                // without waiting for this request.
                launchRx {
                    bindBankCardService.bankCardsCheckAdd
                        .sendCrashlyticsNonFatalOnErrorAndRetry()
                        .subscribe({}, {})
                }
            }
            AnalyticalService.trackEvent(MetricType.PROFILE_CARD_INPUT.value, "true", "")
            _screenEvents.value = ScreenEvent.CloseScreen
        } else {
            AnalyticalService.trackEvent(MetricType.PROFILE_CARD_INPUT.value, "false", "")
        }
    }

    override fun onCleared() {
        // Fires on every clearing, whether or not a card was bound.
        bindBankCardService.onRefreshBankCardListSubject.onNext(Unit)
        super.onCleared()
    }

    private fun initBindService() {
        launchRx {
            bindBankCardService.init()
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(ioToMainComposer.completable())
                .subscribe(
                    {
                        _fullScreenLoaderVisibility.value = false
                        // The URL is read from the service only after init completes.
                        _showUrl.value = bindBankCardService.url
                    },
                    {},
                )
        }
    }
}
