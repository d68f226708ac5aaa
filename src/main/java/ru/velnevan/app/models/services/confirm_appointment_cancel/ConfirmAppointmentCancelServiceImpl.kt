/*
 * Sends cancel and cancellation-reason requests through DocApi and turns an unsuccessful response
 * into a Completable error. Only a successful cancel emits on onConsultationCanceledSubject, so
 * subscribers to it hear only of cancellations the server accepted.
 */
package ru.velnevan.app.models.services.confirm_appointment_cancel

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostAddOrderCancellationReasonRequestBody
import ru.velnevan.app.api.doc.requests.PostOrdersCancelRequestBody

class ConfirmAppointmentCancelServiceImpl(private val docApi: DocApi) :
    ConfirmAppointmentCancelService {

    /**
     * As a PublishSubject, it delivers each event only to subscribers present when onNext fires
     * and replays nothing to later ones.
     */
    override val onConsultationCanceledSubject = PublishSubject.create<Unit>()

    override fun cancelAppointment(orderId: Long): Completable {
        return docApi.postCancelOrder(PostOrdersCancelRequestBody((orderId))).flatMapCompletable { response ->
            if (response.success) {
                // Emitted inside flatMapCompletable, so the event fires when the response arrives,
                // before the returned Completable completes.
                onConsultationCanceledSubject.onNext(Unit)
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

    override fun addCancellationReason(orderId: Long, text: String?): Completable {
        // A null reason is sent as an empty string rather than being left out.
        return docApi.postAddOrderCancellationReason(orderId, PostAddOrderCancellationReasonRequestBody(text ?: "")).flatMapCompletable { response ->
            if (response.success) {
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }

}
