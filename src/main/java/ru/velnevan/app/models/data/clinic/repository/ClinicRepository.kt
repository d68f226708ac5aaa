/*
 * Declares a reactive clinic fetch filtered by an optional map area and specialization, plus a
 * synchronous lookup by id.
 */
package ru.velnevan.app.models.data.clinic.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.clinic.Clinic
import ru.velnevan.app.models.data.clinic.MapViewPort

interface ClinicRepository {
    fun getClinics(mapViewPort: MapViewPort? = null, specializationId: Long?): Single<List<Clinic>>

    fun getClinic(clinicId: Long): Clinic?
}
