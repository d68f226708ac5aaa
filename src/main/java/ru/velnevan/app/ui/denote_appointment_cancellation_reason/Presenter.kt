/*
 * Sends the typed reason for the stored order to the cancellation service. Afterwards it asks
 * screensManager to close screens up to the selection popup, whether the call succeeds or fails.
 */
package ru.velnevan.app.ui.denote_appointment_cancellation_reason

import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.ui.select_appointment_cancellation_reason.SelectAppointmentCancellationReasonPopup

class Presenter(view: View, private val orderId: Long) : MvpPresenter<View>(view) {
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService by inject()

    fun answer(answer: String) {
        // The subscription is kept in compositeDisposable rather than dropped.
        compositeDisposable.add(
            confirmAppointmentCancelService
                .addCancellationReason(
                    orderId,
                    answer,
                )
                .compose(composer.completable())
                .doFinally {
                    // doFinally runs after completion or error. The subscribe callbacks below are
                    // empty, so a failed request still closes the screens and shows no message.
                    screensManager.closeUntil(
                        SelectAppointmentCancellationReasonPopup::class.java,
                        true
                    )
                }
                .subscribe(
                    {},
                    {},
                )
        )
    }

}
