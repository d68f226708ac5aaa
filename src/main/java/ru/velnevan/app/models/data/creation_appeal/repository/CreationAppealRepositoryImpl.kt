/*
 * Copies a ConfirmHandling field by field into the request bodies of two DocApi calls. Each
 * response envelope becomes either a value or an error. getConfirmHandlerInfo yields the summary,
 * while createDoctorRequest only checks the success flag. The class keeps no state besides docApi.
 */
package ru.velnevan.app.models.data.creation_appeal.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostAssistantConfirmationRequestDoctorRequestBody
import ru.velnevan.app.api.doc.requests.PostAssistantCreateRequestDoctorRequestBody
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.data.creation_appeal.OrderInfoAppeal

class CreationAppealRepositoryImpl(
        private val docApi: DocApi
) : CreationAppealRepository {
    override fun getConfirmHandlerInfo(confirmHandling: ConfirmHandling): Single<OrderInfoAppeal> {
        return docApi.postAssistantConfirmationRequestDoctor(
                PostAssistantConfirmationRequestDoctorRequestBody(
                        specializationId = confirmHandling.specializationId,
                        clinicId = confirmHandling.clinicId,
                        doctor = confirmHandling.doctor,
                        date = confirmHandling.date,
                        timeTo = confirmHandling.timeTo,
                        timeFrom = confirmHandling.timeFrom
                )
        ).flatMap {
            // A response counts only when success is true and data is present. Success with null
            // data also becomes an error.
            if (it.success && it.data != null) {
                Single.just(it.data!!)
            } else {
                // The message is fixed, so callers cannot tell a false flag from missing data.
                Single.error(Throwable("Request failed"))
            }
        }
    }

    /**
     * Sends the same fields as getConfirmHandlerInfo.
     */
    override fun createDoctorRequest(confirmHandling: ConfirmHandling): Completable {
        // Builds a body of another type from the same six fields. If the two mappings drift apart,
        // the previewed request and the created one would differ.
        return docApi.postAssistantCreateRequestDoctor(
                PostAssistantCreateRequestDoctorRequestBody(
                        specializationId = confirmHandling.specializationId,
                        clinicId = confirmHandling.clinicId,
                        doctor = confirmHandling.doctor,
                        date = confirmHandling.date,
                        timeTo = confirmHandling.timeTo,
                        timeFrom = confirmHandling.timeFrom
                )
        ).flatMapCompletable {
            // Unlike the preview call, data is ignored here, and success alone decides completion.
            if (it.success) {
                Completable.complete()
            } else {
                Completable.error(Throwable("Request failed"))
            }
        }
    }
}
