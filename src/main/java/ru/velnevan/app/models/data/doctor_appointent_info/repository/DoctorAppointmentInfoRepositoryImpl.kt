/*
 * Fetches a doctor's appointment options from DocApi and unwraps the reply envelope. Both methods
 * send a POST with a request body, then flatMap the reply. A successful reply that carries data
 * becomes the list, and anything else becomes a failed Single.
 */
package ru.velnevan.app.models.data.doctor_appointent_info.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostDoctorsIdReceptionTypesRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody
import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo

class DoctorAppointmentInfoRepositoryImpl(private val docApi: DocApi) : DoctorAppointmentInfoRepository {

    /**
     * receptionTypeId and clinicId may be null and go into the body as given.
     */
    override fun loadDoctorAppointmentInfo(doctorId: Long, specializationId: Long, receptionTypeId: Long?, clinicId: Long?): Single<List<DoctorAppointmentInfo>> =
            docApi.postDoctorsIdReceptionTypes(
                    doctorId,
                    PostDoctorsIdReceptionTypesRequestBody(
                            specializationId,
                            receptionTypeId,
                            clinicId))
                    .flatMap {
                            // Both checks are needed: success with null data, or data with success
                            // false, each ends in the same generic error without server detail.
                            if (it.success && it.data != null)
                                Single.just(it.data)
                            else
                                Single.error(Throwable("Request failed"))
                    }

    /**
     * Telecheckup variant: stepId and doctorId are passed as separate arguments, and the body
     * carries no clinicId.
     */
    override fun loadDoctorAppointmentInfoForTelecheckup(doctorId: Long, specializationId: Long, stepId: Long, receptionTypeId: Long?): Single<List<DoctorAppointmentInfo>> =
            docApi.postTelecheckupsStepsIdConsultationDoctorDoctorId(
                    stepId, doctorId,
                    PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody(specializationId, receptionTypeId))
                    .flatMap {
                        // Same unwrapping rule as the other method, so callers get one error shape
                        // for both.
                        if (it.success && it.data != null)
                            Single.just(it.data)
                        else
                            Single.error(Throwable("Request failed"))
                    }

}
