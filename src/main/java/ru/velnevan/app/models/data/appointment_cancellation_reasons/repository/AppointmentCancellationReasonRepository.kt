/*
 * Declares the one operation that fetches every cancellation reason from the server as a single
 * RxJava list.
 */
package ru.velnevan.app.models.data.appointment_cancellation_reasons.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.appointment_cancellation_reasons.AppointmentCancellationReason

interface AppointmentCancellationReasonRepository {

    fun loadAllFromServer(): Single<List<AppointmentCancellationReason>>

}
