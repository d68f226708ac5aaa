/*
 * Contract for the expert-doctor feature: loading expert lists and details, checking list
 * emptiness, and sending an appointment request.
 */
package ru.velnevan.app.models.data.doctors_experts.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.doctors_experts.DoctorExpert
import ru.velnevan.app.models.data.doctors_experts.DoctorExpertDetails

interface DoctorsExpertsRepository {

    fun loadDoctorsExpertsFromServer(clinicFilterSettings: ClinicFilterSettings): Single<List<DoctorExpert>>

    fun loadAllDoctorsExpertsFromServer(): Single<List<DoctorExpert>>

    fun searchDoctorsExpertsByNameFromServer(name: String): Single<List<DoctorExpert>>

    /**
     * Details are looked up by both doctor id and specialization id.
     */
    fun loadDoctorExpertsFromServer(id: Long, specializationId: Long): Single<DoctorExpertDetails>

    /**
     * Returns synchronously, unlike the network methods, so its answer reflects earlier loads.
     */
    fun checkDoctorExpert(): Boolean

    /**
     * Emits no value; completion alone signals that the request was accepted.
     */
    fun appointmentDoctorExpert(id: Long): Completable
}
