/*
 * Loads doctors through DocApi and turns each server envelope into a plain RxJava result. Each
 * method calls one DocApi endpoint, then in flatMap checks the response's success flag and data.
 * When both pass, the data is emitted. Otherwise the Single fails with a generic Throwable. The
 * class keeps no state between calls, so calls can be made in any order.
 */
package ru.velnevan.app.models.data.doctors.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.doctors.Doctor
import ru.velnevan.app.models.data.doctors.DoctorDetails
import ru.velnevan.app.utils.formatTo

class DoctorsRepositoryImpl(
    private val docApi: DocApi
) : DoctorsRepository {

    /**
     * Copies the filter into query arguments field by field. Some names change on the way:
     * appointmentTypeId becomes receptionId and experience becomes experienceId. The date is
     * formatted as yyyy-MM-dd and both times as HH:mm. A null date or time is passed on as null.
     */
    override fun loadDoctorsFromServer(clinicFilterSettings: ClinicFilterSettings) : Single<List<Doctor>> =
        docApi.getDoctors(
            specializationId = clinicFilterSettings.specializationId,
            receptionId = clinicFilterSettings.appointmentTypeId,
            clinicId = clinicFilterSettings.clinicId,
            minPrice = clinicFilterSettings.minPrice,
            maxPrice = clinicFilterSettings.maxPrice,
            date = clinicFilterSettings.date?.formatTo("yyyy-MM-dd"),
            startTime = clinicFilterSettings.startTime?.formatTo("HH:mm"),
            endTime = clinicFilterSettings.endTime?.formatTo("HH:mm"),
            experienceId = clinicFilterSettings.experience,
            degrees = clinicFilterSettings.degrees,
            categories = clinicFilterSettings.categories
        )
        .flatMap { response ->
            if (response.success && response.data != null) {
                // An empty list counts as success and is emitted, so callers see no results rather
                // than an error.
                Single.just(response.data)
            } else {
                // A false flag and a missing data field end in the same "Request failed" error, so
                // subscribers cannot tell them apart.
                Single.error(
                    Throwable("Request failed")
                )
            }
        }

    /**
     * Called with no arguments, so every filter falls back to the defaults DocApi declares for
     * getDoctors.
     */
    override fun loadAllDoctorsFromServer() : Single<List<Doctor>> =
        docApi.getDoctors()
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(response.data)
                } else {
                    Single.error(
                        Throwable("Request failed")
                    )
                }
            }

    /**
     * Only the name is sent, as query; no clinic filter settings are combined with it.
     */
    override fun searchDoctorsByNameFromServer(name: String) : Single<List<Doctor>> =
        docApi.getDoctors(query = name)
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(response.data)
                } else {
                    Single.error(
                        Throwable("Request failed")
                    )
                }
            }

    /**
     * Details come from a separate endpoint keyed by the doctor id, with the same success-and-data
     * check.
     */
    override fun loadDoctorFromServer(id: Long) : Single<DoctorDetails> =
        docApi.getDoctorsId(id = id)
            .flatMap { response ->
                if (response.success && response.data != null) {
                    Single.just(response.data)
                } else {
                    Single.error(
                        Throwable("Request failed")
                    )
                }
            }
}
