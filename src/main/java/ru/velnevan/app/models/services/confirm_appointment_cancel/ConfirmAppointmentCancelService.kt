/*
 * Cancels an appointment's order on the server, records an optional cancellation reason, and
 * announces successful cancellations through a shared subject.
 */
package ru.velnevan.app.models.services.confirm_appointment_cancel

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

interface ConfirmAppointmentCancelService {

    val onConsultationCanceledSubject: PublishSubject<Unit>

    fun cancelAppointment(orderId: Long): Completable

    fun addCancellationReason(orderId: Long, text: String?): Completable
}
