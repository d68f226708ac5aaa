/*
 * Loads expert doctors through DocApi, unwraps each server envelope and records whether the latest
 * list came back empty. The three list methods share one flag, which checkDoctorExpert reads. That
 * flag changes only when a returned Single is subscribed and its response succeeds, so the check
 * is meaningful only after such a load. Detail and appointment calls never touch the flag.
 */
package ru.velnevan.app.models.data.doctors_experts.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings
import ru.velnevan.app.models.data.doctors_experts.DoctorExpert
import ru.velnevan.app.models.data.doctors_experts.DoctorExpertDetails
import ru.velnevan.app.utils.formatTo

class DoctorsExpertsRepositoryImpl(
    private val docApi: DocApi
) : DoctorsExpertsRepository {

    /**
     * Starts false, so checkDoctorExpert reports a non-empty list before any load has finished.
     */
    private var expertsListEmpty = false

    /**
     * Sends the same filter fields, renamed and formatted the same way, as the plain doctors
     * repository does, but to the expert endpoint.
     */
    override fun loadDoctorsExpertsFromServer(clinicFilterSettings: ClinicFilterSettings): Single<List<DoctorExpert>> =
        docApi.getExpertDoctors(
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
                // Set inside flatMap, so it updates only when the response arrives, not when this
                // method is called.
                expertsListEmpty = response.data.isEmpty()
                Single.just(response.data)
            } else {
                Single.error(
                    Throwable("Request failed")
                )
            }
        }

    /**
     * Uses the DocApi defaults for every filter and still updates the shared emptiness flag.
     */
    override fun loadAllDoctorsExpertsFromServer(): Single<List<DoctorExpert>> =
        docApi.getExpertDoctors()
            .flatMap { response ->
                if (response.success && response.data != null) {
                    expertsListEmpty = response.data.isEmpty()
                    Single.just(response.data)
                } else {
                    Single.error(
                        Throwable("Request failed")
                    )
                }
            }

    /**
     * A search returning nothing also sets the flag to true, and a later check reports that
     * result.
     */
    override fun searchDoctorsExpertsByNameFromServer(name: String): Single<List<DoctorExpert>> =
        docApi.getExpertDoctors(query = name)
            .flatMap { response ->
                if (response.success && response.data != null) {
                    expertsListEmpty = response.data.isEmpty()
                    Single.just(response.data)
                } else {
                    Single.error(
                        Throwable("Request failed")
                    )
                }
            }

    /**
     * Details need the specialization id as well as the doctor id; the emptiness flag is left as
     * it was.
     */
    override fun loadDoctorExpertsFromServer(id: Long, specializationId: Long) : Single<DoctorExpertDetails> =
        docApi.getDoctorsExpertId(id = id, specializationId = specializationId)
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
     * Only the success flag is checked; any response data is ignored.
     */
    override fun appointmentDoctorExpert(id: Long) : Completable =
        docApi.postExpertRequest(doctorId = id)
            .flatMapCompletable { response ->
                if (response.success) {
                    // Completes without a value, matching the Completable contract of the
                    // interface.
                    Completable.complete()
                } else {
                    // A failed request leaves no trace in repository state; only the subscriber
                    // sees the error.
                    Completable.error(
                        Throwable("Request failed")
                    )
                }
            }

    /**
     * Returns the flag from the most recent successful list load. A failed load does not reset it,
     * so the earlier value remains.
     */
    override fun checkDoctorExpert(): Boolean =
        expertsListEmpty
}
