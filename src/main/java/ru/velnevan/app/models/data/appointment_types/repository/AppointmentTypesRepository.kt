/*
 * Declares how appointment types are loaded for a single specialization id, as an RxJava Single
 * list.
 */
package ru.velnevan.app.models.data.appointment_types.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.appointment_types.AppointmentType

interface AppointmentTypesRepository {

    fun loadAppointmentTypesForSpecialization(specializationId: Long): Single<List<AppointmentType>>

}
