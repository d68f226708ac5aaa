/*
 * Loads appointment types for a specialization through DocApi. Only a successful response with
 * non-null data is emitted.
 */
package ru.velnevan.app.models.data.appointment_types.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class AppointmentTypesRepositoryImpl(

    private val docApi: DocApi

) : AppointmentTypesRepository {

    override fun loadAppointmentTypesForSpecialization(specializationId: Long) = docApi
        .getSpecializationId(specializationId)
        .flatMap { response ->
            return@flatMap if (response.success && response.data != null) {
                Single.just(response.data)
            } else {
                // A response that reports success but has null data fails with this same generic
                // error.
                Single.error(Throwable("Request failed"))
            }
        }

}
