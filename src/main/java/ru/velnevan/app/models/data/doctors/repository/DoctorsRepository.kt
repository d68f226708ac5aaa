/*
 * Contract for fetching doctors from the server as RxJava Singles, either as lists (filtered,
 * unfiltered, by name) or as one doctor's details.
 */
package ru.velnevan.app.models.data.doctors.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.doctors.Doctor
import ru.velnevan.app.models.data.doctors.DoctorDetails

interface DoctorsRepository {

    /**
     * Every filter choice travels in one ClinicFilterSettings object.
     */
    fun loadDoctorsFromServer(clinicFilterSettings: ClinicFilterSettings): Single<List<Doctor>>

    fun loadAllDoctorsFromServer(): Single<List<Doctor>>

    fun searchDoctorsByNameFromServer(name: String) : Single<List<Doctor>>

    fun loadDoctorFromServer(id: Long): Single<DoctorDetails>
}
