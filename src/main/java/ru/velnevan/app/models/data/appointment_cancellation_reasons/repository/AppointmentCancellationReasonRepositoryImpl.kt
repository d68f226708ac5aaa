/*
 * Fetches cancellation reasons through DocApi and unwraps the response envelope into a plain list.
 */
package ru.velnevan.app.models.data.appointment_cancellation_reasons.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class AppointmentCancellationReasonRepositoryImpl(

    private val docApi: DocApi

) : AppointmentCancellationReasonRepository {

    override fun loadAllFromServer() = docApi
        .getAppointmentCancellationReasons()
        .flatMap { response ->
            return@flatMap if (response.success && response.data != null) {
                Single.just(response.data)
            } else {
                // Every failure becomes the same generic Throwable, so callers cannot tell the
                // cases apart.
                Single.error(Throwable("Request failed"))
            }
        }

}
