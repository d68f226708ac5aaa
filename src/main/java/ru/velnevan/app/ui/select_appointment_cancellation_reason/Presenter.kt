/*
 * Presenter for choosing an appointment cancellation reason. On create it fetches reasons from the
 * server, caches the raw models in loadedReasons, maps them to presentation items and hands them
 * to the view. Sending a reason posts the text with orderId and then closes the top screen. The
 * denote option opens a popup for the same order instead. Every subscription is added to
 * compositeDisposable.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason

import io.reactivex.Single
import io.reactivex.rxkotlin.plusAssign
import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.appointment_cancellation_reasons.AppointmentCancellationReason
import ru.velnevan.app.models.data.appointment_cancellation_reasons.repository.AppointmentCancellationReasonRepository
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.ui.denote_appointment_cancellation_reason.DenoteAppointmentCancellationReasonPopup
import java.util.concurrent.TimeUnit

class Presenter(view: View, private val orderId: Long) : MvpPresenter<View>(view) {

    private val confirmAppointmentCancelService by inject<ConfirmAppointmentCancelService>()
    private val reasonRepository by inject<AppointmentCancellationReasonRepository>()

    private val reasonsToPresModelMapper = ReasonsToPresModelMapper()

    private val loadedReasons = mutableListOf<AppointmentCancellationReason>()

    override fun onCreate() {
        loadReasons()
    }

    private fun loadReasons() {
        compositeDisposable += reasonRepository.loadAllFromServer()
            .flatMap { reasons ->
                loadedReasons.clear()
                // Clearing first means that when a retry reruns the chain, the cache holds only
                // the latest successful result, without duplicates.
                loadedReasons.addAll(reasons)

                Single.just(reasons)
            }
            .map { reasons ->
                reasons.map { reason ->
                    reasonsToPresModelMapper.map(reason)
                }
            }
            .retryWhen {
                // Each error is delayed one second and then triggers a resubscription, with no
                // retry limit, so a failing server is polled every second.
                it.delay(1, TimeUnit.SECONDS)
            }
            .compose(composer.single())
            .subscribe({ items ->
                view?.refreshReasons(
                    reasons = items
                )
                // The loader stays visible when the server returns no reasons.
                view?.setLoaderVisibility(
                    visible = items.isEmpty()
                )
            }, { })
    }

    fun sendReasonToServer(answer: String) {
        compositeDisposable += confirmAppointmentCancelService.addCancellationReason(
            orderId = orderId,
            text = answer
        ).compose(
            composer.completable()
        ).doFinally {
            // doFinally runs on success, error or disposal, so the screen closes even when the
            // request fails; the error itself is swallowed.
            screensManager.closeTopScreen()
        }.subscribe({ }, { })
    }

    fun showDenoteReasonDialog() {
        screensManager.showScreen(
            DenoteAppointmentCancellationReasonPopup.newInstance(
                orderId = orderId
            )
        )
    }

}
